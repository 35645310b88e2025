package cc.tallero.app.app4courier.vo;

import java.io.Serializable;

/**
 * 支付订单
 * 
 */
public class PayOrderVO implements Serializable {

}
