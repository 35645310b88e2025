package cc.tallero.app.app4courier.base;

/**
 * VO基类
 */
public class BaseVO {
}
