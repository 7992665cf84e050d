package model.isd;

/**
 * 回复时间约束
 * @see TimeConstrain
 */
public enum TimeConstrainType {
	/**
	 * 泛指的时间约束，用于刻画通讯反应约束
	 */
	COMM,
	/**
	 * 执行/中断实体的投影作用
	 */
	PROJ
}
