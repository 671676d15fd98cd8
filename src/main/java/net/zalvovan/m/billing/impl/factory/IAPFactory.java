package net.zalvovan.m.billing.impl.factory;

import net.zalvovan.m.billing.IIAP;
import net.zalvovan.m.billing.impl.GooglePlayIAP;
import net.zalvovan.m.billing.impl.OllehMarketIAP;
import net.zalvovan.m.billing.impl.TStoreIAP;
import net.zalvovan.m.billing.impl.UPlusAppMarketIAP;
import net.zalvovan.m.billing.refer.StoreType;

public class IAPFactory
{
    /**
     * 마켓 별 인앱 객체를 생성하여 반환한다. 
     * <br/>IIAP는 인앱을 구현하는 클래스가 상속받는 인터페이스이다.  
     * @param type 인앱을 연동할 마켓의 Type
     * @return 마켓에 맞는 인앱 객체, 지원하지 않는 마켓이거나 type이 null이면 null
     */
	public static IIAP create(StoreType type)
	{
		// Stays null when type is null or matches none of the four stores; IAP.createIAP reports
		// that null as a failed creation.
		IIAP iap = null;
		if(type != null)
		{
			if(type.equals(StoreType.GooglePlay))
			{
				iap = new GooglePlayIAP();
			}
			else if(type.equals(StoreType.TStore))
			{
				iap = new TStoreIAP();
			}
			else if(type.equals(StoreType.OllehMarket))
			{
				iap = new OllehMarketIAP();
			}
			else if(type.equals(StoreType.UPlusAppMarket))
			{
				iap = new UPlusAppMarketIAP();
			}
		}
		return iap;
	}

}
