package cn.norbedor.npk.entity.json;

public class WeatherInfoResponse extends Response {


}
