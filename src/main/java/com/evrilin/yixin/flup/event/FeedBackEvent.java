package com.evrilin.yixin.flup.event;

/**获取问卷信息*/
public class FeedBackEvent extends BaseEvent{
	/**手术记录id*/
	public String operationId = "";
	/**患者id*/
	public String patientId = "";
	/**问卷id*/
	public String relationId = "";
}
