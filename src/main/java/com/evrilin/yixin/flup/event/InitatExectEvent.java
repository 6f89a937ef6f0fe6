package com.evrilin.yixin.flup.event;

/**
 * 1.发起  2.执行
 */
public class InitatExectEvent extends BaseEvent{
	/**1.发起  2.执行*/
	public int type = 0;
}
