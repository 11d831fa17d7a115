/*
 * An empty class: it declares no fields or methods and extends only Object.
 */
package cn.norbedor.npk.entity.json;

public class PengYou {


}
