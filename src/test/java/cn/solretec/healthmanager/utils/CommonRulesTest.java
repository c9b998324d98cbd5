package cn.solretec.healthmanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules that the register, feedback, data-entry, sync and voice-entry screens rest on, called as
 * those screens call them.
 */
public class CommonRulesTest {

	@Test
	public void accountScreensRefuseMalformedInput() {
		// register and recover password: mainland mobile number and the SMS code
		assertTrue(CommonUtil.checkCellPhone("13912345678"));
		assertFalse(CommonUtil.checkCellPhone("12912345678"));
		assertFalse(CommonUtil.checkCellPhone("1391234567"));
		assertTrue(CommonUtil.isValidateCode("123456"));
		assertFalse(CommonUtil.isValidateCode("12a456"));
		// feedback contact: a number is a mobile or a QQ number, anything else an e-mail address
		assertTrue(CommonUtil.isValidQQ("10001"));
		assertFalse(CommonUtil.isValidQQ("01234"));
		assertTrue(CommonUtil.isValidEmail("li.wei@example.com"));
		assertFalse(CommonUtil.isValidEmail("li.wei@example"));
		// new password
		assertFalse(CommonUtil.isValidatePasswd("12345"));
	}

	@Test
	public void dataEntryFlagsOutOfRangeReadingsAndAdvises() {
		assertEquals(0, CommonUtil.isNormal(31, 6.1f));
		assertEquals(1, CommonUtil.isNormal(31, 6.2f));
		assertEquals(0, CommonUtil.isNormal(32, 9.4f));
		assertEquals(-1, CommonUtil.isNormal(32, 3.8f));
		assertEquals(1, CommonUtil.isNormal(34, 141));
		assertEquals(0, CommonUtil.isNormal(35, 90));
		assertEquals(-1, CommonUtil.isNormal(33, 59));

		// pressure advice is asked for under 35 with high and low together
		assertTrue(CommonUtil.getAdviseByData(35, 120, 95).startsWith("血压偏高"));
		assertTrue(CommonUtil.getAdviseByData(33, 72, 0).startsWith("心率正常"));
		// both sugars: only the abnormal one is advised on; a missing (0) one is left out
		assertTrue(CommonUtil.getAdviseByData(315, 5.0f, 5.5f).startsWith("血糖正常"));
		assertTrue(CommonUtil.getAdviseByData(315, 5.0f, 11f).startsWith("餐后血糖偏高"));
		assertEquals(CommonUtil.getAdviseByData(31, 3.5f, 0), CommonUtil.getAdviseByData(315, 3.5f, 0));
	}

	@Test
	public void syncComparesTimesAsDatesNotText() {
		assertTrue(CommonUtil.timeCompare("2014-05-03 10:00:00", "2014-05-03 09:59:59") > 0);
		assertEquals(0, CommonUtil.timeCompare("2014-05-03 10:00:00", "2014-05-03 10:00:00"));
		// "2014-5-3" sorts after "2014-05-10" as text, but is the earlier date
		assertTrue(CommonUtil.dateCompare("2014-5-3", "2014-05-10") < 0);
	}

	@Test
	public void voiceEntryTurnsDictationIntoANumber() {
		String text = JsonParser.parseIatResult(
				"{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"一百\",\"sc\":0},{\"w\":\"一白\"}]},"
						+ "{\"cw\":[{\"w\":\"二十\"}]}]}");
		assertEquals("一百二十", text);
		assertFalse(CommonUtil.isNumeric(text));
		assertEquals(120, NumberUtils.numberCN2Arab(text));
		assertTrue(CommonUtil.isNumeric("5.6"));
		assertEquals(12, NumberUtils.numberCN2Arab("十二"));
		assertEquals(105, NumberUtils.numberCN2Arab("一百零五"));
		assertEquals(120, NumberUtils.numberCN2Arab("一二零"));
		assertEquals(0, NumberUtils.numberCN2Arab("没听清"));
	}
}
