/*
 * Lists the provinces from a string resource, sorted by pinyin initial, and returns the tapped
 * name to the caller. initViews wires the side index bar so that touching a letter jumps the list
 * to the first province with that letter. It builds ProvinceItem entries whose sort letters also
 * feed the index bar, sorts them with PinyinComparator and binds them to ProvinceAdapter. A tap
 * puts the name in the result intent, sets RESULT_OK and finishes.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.utils.SizeBar.PinyinComparator;
import com.prisavan.utils.SizeBar.PinyinUtils;
import com.prisavan.utils.SizeBar.ProvinceAdapter;
import com.prisavan.utils.SizeBar.ProvinceItem;
import com.prisavan.utils.SizeBar.SideBar;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 省份地址拼音首字母排序界面
 */
public class SelectProvinceActivity extends BaseActivity{
    private ListView provinceListView; //省份listview
    private SideBar sideBar; //右侧索引
    private TextView dialogText; //中间显示字母界面
    private ProvinceAdapter provinceAdapter; //省份地址适配器
    private PinyinUtils pinyinUtils; //拼音转换工具
    private List<ProvinceItem> provinces; //省份对象集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_province);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // pinyinUtils and sideBar must both be ready before buildProvinceList runs, since it
        // converts names with the first and writes index letters into the second.
        pinyinUtils=PinyinUtils.getInstance();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        // 设置右侧索引处触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = provinceAdapter.getPositionForSection(s.charAt(0));
                // A position of -1 means no province has that letter, so the list keeps its place.
                if (position != -1) {
                    provinceListView.setSelection(position);
                }
            }
        });
        provinceListView = (ListView) findViewById(R.id.country_lvcountry);
        //ListView的点击事件
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Intent intent = new Intent();
                // The name is returned under the extra key "adress", which the caller must read
                // with that exact spelling.
                intent.putExtra("adress",((ProvinceItem) parent.getItemAtPosition(position)).getName());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        //从资源数组获取省份数据
        provinces = buildProvinceList(getResources().getStringArray(R.array.provinces));

        // Sorting happens after building, so the adapter receives the list already in pinyin
        // order.
        Collections.sort(provinces, new PinyinComparator());
        provinceAdapter = new ProvinceAdapter(this, provinces);
        provinceListView.setAdapter(provinceAdapter);
    }

    /**
     * 组装省份列表数据
     */
    private List<ProvinceItem> buildProvinceList(String[] provinceStrings) {
        List<ProvinceItem> provinceItems = new ArrayList<>();
        String firstLetter;
        List<String> letterList = new ArrayList<>();
        for (int i = 0; i < provinceStrings.length; i++) {
            ProvinceItem provinceItem = new ProvinceItem();
            provinceItem.setName(provinceStrings[i]);
            String pinyin = pinyinUtils.toPinyin(provinceStrings[i]);
            // Only the first pinyin character decides the letter; a name whose pinyin does not
            // start with A-Z gets no sort letter and adds nothing to the index.
            firstLetter = pinyin.substring(0, 1).toUpperCase();

            if (firstLetter.matches("[A-Z]")) {
                // Pinyin starting with "zhongqing" is filed under C, for both the item and the
                // index letter.
                if(pinyin.startsWith("zhongqing")){
                    firstLetter = "C";
                    provinceItem.setSortLetter("C");
                }else{
                    provinceItem.setSortLetter(firstLetter.toUpperCase());
                }
                // letterList keeps each letter once and is sorted alphabetically before being
                // handed to the side bar.
                if (!letterList.contains(firstLetter)) {
                    letterList.add(firstLetter);
                }
            }
            provinceItems.add(provinceItem);
        }
        Collections.sort(letterList);
        sideBar.setIndexText(letterList);
        return provinceItems;
    }

    @Override
    public void ensurePermission() {
        super.ensurePermission();
    }
}
