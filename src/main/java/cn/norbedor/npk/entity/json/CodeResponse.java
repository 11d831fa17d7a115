/*
 * A reply that carries only the inherited code, msg and time, with no data of its own.
 */
package cn.norbedor.npk.entity.json;

public class CodeResponse extends Response {


}
