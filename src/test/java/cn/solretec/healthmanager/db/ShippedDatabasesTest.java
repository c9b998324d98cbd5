/*
 * Reads the medicine database and the province, city and county database that ship as raw
 * resources, through MedicalInfoDBUtil and DialogCityDBUtil. Each util is initialised before its
 * queries and shut down afterwards. The tests check the exact shipped contents: names, counts,
 * order, the "province-city-county" desc strings and the six-digit area codes.
 */
package cn.solretec.healthmanager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import cn.solretec.healthmanager.bean.DialogCityInfo;
import cn.solretec.healthmanager.view.MedicalSelectorAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The medicine picker and the city picker: the databases shipped as raw resources, read through the app's utils. */
@RunWith(RobolectricTestRunner.class)
public class ShippedDatabasesTest {

  /**
   * Robolectric's application context, shared by both tests.
   */
  private final Context app = RuntimeEnvironment.getApplication();

  @Test
  public void medicineNamesListedAndFilteredAsTyped() throws Exception {
    // The database is opened first and shut down once the list is read. The adapter below works on
    // the list alone.
    MedicalInfoDBUtil.initMedicalInfoDB(app);
    List<String> names = MedicalInfoDBUtil.getAllMedicalInfoStr(app);
    MedicalInfoDBUtil.shutDownDatabase();
    // The shipped medicine database holds 40 names, and the first in order is the one checked.
    assertEquals(40, names.size());
    assertEquals("阿司匹林肠溶片", names.get(0));

    MedicalSelectorAdapter adapter = new MedicalSelectorAdapter(names, app, 100);
    // Android filters run on a worker thread and publish results on the main looper, so the count
    // changes only later.
    adapter.getFilter().filter("地平");
    // Polls at most 500 times, 10 ms apart (about 5 s), while the count is still the unfiltered
    // 40, idling the main looper to deliver the results.
    for (int i = 0; i < 500 && adapter.getCount() == 40; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The three matches keep their order from the full list.
    assertEquals(Arrays.asList("硝苯地平缓释片", "苯磺酸氨氯地平片", "非洛地平缓释片"),
        Arrays.asList(adapter.getItem(0), adapter.getItem(1), adapter.getItem(2)));
    assertEquals(3, adapter.getCount());
  }

  @Test
  public void provincesCitiesCountiesAndLookupByCode() {
    DialogCityDBUtil.initDialogCityDB(app);
    List<String> provinces = DialogCityDBUtil.getAllProInfoStr(app);
    // Seven provinces in the shipped order.
    assertEquals(Arrays.asList("北京", "上海", "天津", "河北", "江苏", "浙江", "广东"), provinces);
    List<DialogCityInfo> provinceInfos = DialogCityDBUtil.getAllProInfo(app);
    assertEquals("上海", provinceInfos.get(1).getName());
    // A province's desc starts with its name followed by a dash.
    assertTrue(provinceInfos.get(1).getDesc().startsWith("上海-"));

    List<String> cities = new ArrayList<String>();
    for (DialogCityInfo city : DialogCityDBUtil.getCityInfo(app, "河北")) {
      cities.add(city.getName());
      // A city's desc is "province-city-", e.g. it starts with "河北-石家庄市-".
      assertTrue(city.getDesc().startsWith("河北-" + city.getName() + "-"));
    }
    assertEquals(3, cities.size());
    assertTrue(cities.containsAll(Arrays.asList("石家庄市", "唐山市", "保定市")));
    List<String> cityNames = DialogCityDBUtil.getCityInfoStr(app, "河北");
    assertEquals(3, cityNames.size());
    assertTrue(cityNames.containsAll(cities));

    // Counties are looked up by province and city name together.
    List<DialogCityInfo> counties = DialogCityDBUtil.getCountyInfo(app, "上海", "上海市");
    assertEquals(6, counties.size());
    DialogCityInfo xuhui = null;
    for (DialogCityInfo county : counties) {
      if ("徐汇区".equals(county.getName())) {
        xuhui = county;
      }
    }
    // 310104 is the county's pcode, and its desc joins all three levels.
    assertEquals("310104", xuhui.getPcode());
    assertEquals("上海-上海市-徐汇区", xuhui.getDesc());

    // A profile keeps the code as ProvinceID, CityID and DistrictID and joins them to look it up.
    List<DialogCityInfo> found = DialogCityDBUtil.getAreaInfoByCode(app, "31" + "01" + "04");
    assertEquals(1, found.size());
    assertEquals("上海-上海市-徐汇区", found.get(0).getDesc());
    // Closes the city database opened at the start of this test.
    DialogCityDBUtil.shutDownDatabase();
  }
}
