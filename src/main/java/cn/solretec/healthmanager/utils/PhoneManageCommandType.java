/*
 * Command codes for phone-management messages: each request code n has a response code 0x80000000
 * | n. getType turns an incoming int into a constant by scanning the constants in declaration
 * order. It also accepts the byte-reversed form of each code, so codes are recognized in either
 * byte order. Any value that matches nothing yields NONE.
 */
package cn.solretec.healthmanager.utils;

public enum PhoneManageCommandType {

	NONE(0x00000000), // 无

	GET_ALL_STATUE(0x00000001),
	GET_ALL_STATUE_RESP(0x80000001),
	
	CHANGE_BLUETOOTH(0x00000002),
	CHANGE_BLUETOOTH_RESP(0x80000002),
	
	CHANGE_WIFI(0x00000003),
	CHANGE_WIFI_RESP(0x80000003),
	
	CHANGE_GPRS(0x00000004),
	CHANGE_GPRS_RESP(0x80000004),
	
	CHANGE_RINGVOLUME(0x00000005),
	CHANGE_RINGVOLUME_RESP(0x80000005),
	
	CHANGE_VOICEVOLUME(0x00000006),
	CHANGE_VOICEVOLUME_RESP(0x80000006),
	
	CHANGE_MEDIAVOLUME(0x00000007),
	CHANGE_MEDIAVOLUME_RESP(0x80000007),
	
	CHANGE_SCREENLIGHT(0x00000008),
	CHANGE_SCREENLIGHT_RESP(0x80000008),
	
	REMIND_CHARGE(0x00000009),
	REMIND_CHARGE_RESP(0x80000009);

	
	/**
	 * Holds the code passed to the constructor; getValue returns it.
	 */
	int result = 0x00000000;

	PhoneManageCommandType(int i) {
		this.result = i;
	}

	public int getValue() {
		return result;
	}

	/**
	 * 根据int类型的消息类型，返回消息原型
	 * 
	 * @param val
	 *            int类型的消息类型
	 * @return 消息原型
	 */
	public static PhoneManageCommandType getType(int val) {
		// Example: getType(0x02000000) matches CHANGE_BLUETOOTH, because
		// Integer.reverseBytes(0x00000002) is 0x02000000; 0x02000080 matches
		// CHANGE_BLUETOOTH_RESP.
		PhoneManageCommandType[] cmds = PhoneManageCommandType.values();
		for (PhoneManageCommandType cmd : cmds) {
			// 同时与字节序翻转后的值比较
			if (checkVal(cmd.getValue(), val)) {
				return cmd;
			}
		}
		return NONE;
	}

	private static boolean checkVal(int cid, int val) {
		// Only the stored code is reversed; val itself is compared as given.
		return (cid == val || Integer.reverseBytes(cid) == val);
	}

}
