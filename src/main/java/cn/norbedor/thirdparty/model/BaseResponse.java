/*
 * Empty base type; the QQ, Sina and TaoBao response models extend it.
 */
package cn.norbedor.thirdparty.model;

public class BaseResponse{

}
