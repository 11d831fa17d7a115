package cn.norbedor.npk.entity;

/**
 * A k780 city (weaid, citynm), also stored by Db.
 */
public class City {

	private String weaid;
	private String citynm;

	public String getWeaid() {
		return weaid;
	}

	public String getCitynm() {
		return citynm;
	}

}
