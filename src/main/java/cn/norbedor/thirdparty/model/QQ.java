/*
 * Empty BaseResponse subtype; it adds no fields of its own.
 */
package cn.norbedor.thirdparty.model;

public class QQ extends BaseResponse {

}
