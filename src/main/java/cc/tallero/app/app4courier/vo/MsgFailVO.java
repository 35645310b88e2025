/*
 * Adds nothing to OrderVO and gives its fields a separate type name.
 */
package cc.tallero.app.app4courier.vo;

public class MsgFailVO extends OrderVO {

}
