package net.zalvovan.m.billing.refer;

/**
 * 인앱 과금을 연동할 마켓 Type
 */
public enum StoreType
{
	GooglePlay,
	TStore,
	OllehMarket,
	UPlusAppMarket
}
