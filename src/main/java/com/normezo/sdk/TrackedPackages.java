package com.normezo.sdk;

import java.util.HashSet;
import java.util.Set;

final class TrackedPackages
{
	/**
	 * Anonymous HashSet subclass filled by an instance initializer; it declares a serialVersionUID
	 * because HashSet is Serializable. The set stays mutable.
	 */
	final static Set<String> socialAppPackages = new HashSet<String>()
	{
		private static final long serialVersionUID = 8082004254126180469L;
		{
			add(NormeZoGeneralCons.NormeZoAppType.TWITTER.getDefaultPackage());
			add(NormeZoGeneralCons.NormeZoAppType.WHATSAPP.getDefaultPackage());
			add(NormeZoGeneralCons.NormeZoAppType.VK.getDefaultPackage());
			add(NormeZoGeneralCons.NormeZoAppType.SLACK.getDefaultPackage());
		}
	};		
	
	/**
	 * Each bitFlag is a distinct power of two, so adding flags gives the same result as a bitwise
	 * OR.
	 */
	enum DataCategory
	{
		GENERAL_DATA(1,0),
		EXCEPTION_TYPE(2,200),
		TAP_EVENT_TYPE(4,100),
		TAP_RAW_EVENT_TYPE(8,50),	
		KEY_EVENT_TYPE(16,100),	
		KEYBOARD_EVENT_TYPE(32,200),	
		PAGE_TYPE(64,200),
		CUSTOM_EVENTS(128,200),
		IN_APP_BILLING_DATA(256,200),	
		RULE_USER_POTENTIAL(512,200),	
		SMART_SHARE_DATA(1024,100),
		VOLUME_SENSOR_REPORT_TYPE(2048,0),
		BATTERY_SENSOR_REPORT_TYPE(4096,0),
		BRIGHTNESS_SENSOR_REPORT_TYPE(8192,0),
		WIFI_SENSOR_REPORT_TYPE(16384,0),
		LOCATION_SENSOR_REPORT_TYPE(32768,0),
		DNS_CACHING_REPORT(65536,0),
		REGEX_OBJECTS_REPORT(131072,100);
		
		private int bitFlag;
		private int priority;		
		
		DataCategory(int bitFlag,int priority)
		{
			this.bitFlag=bitFlag;
			this.priority=priority;			
		}		
		
		int getBitFlag()
		{
			return bitFlag;
		}		
		
		int getPriority()
		{
			return priority;
		}		
		
		static int totalBitFlags()
		{
			// The 18 flags from 1 to 131072 sum to 262143, which has all of the low 18 bits set.
			int total=0;
			for (DataCategory cat:values())
			{
				total+=cat.getBitFlag();
			}
			return total;
		}	
		
		static int defaultFlags()
		{
			// 1 + 2 + 65536 = 65539.
			return GENERAL_DATA.getBitFlag()+EXCEPTION_TYPE.getBitFlag()+DNS_CACHING_REPORT.getBitFlag();
		}
	}
}
