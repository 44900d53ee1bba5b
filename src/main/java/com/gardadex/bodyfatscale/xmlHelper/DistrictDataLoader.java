/*
 * Parses the district XML from assets once, in the constructor, into three parallel lists. A
 * province start tag opens a new city list and zip-code list, a city tag adds to the latest
 * province, and a district tag adds its zipcode to the latest city. Indices line up: province p's
 * cities are mCityList.get(p), and city c's district zip codes are mZipCodeList.get(p).get(c).
 */
package com.gardadex.bodyfatscale.xmlHelper;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 读取 assets 中的地区数据（省 > 市 > 区，区带邮编），构造时一次读完。
 * 市列表按省下标，邮编列表按省、市下标。
 */
public class DistrictDataLoader {
    private static final String FILE_NAME = "province_data.xml";

    /**
     * Province names in document order; index p here is the first index of the other two lists.
     */
    private ArrayList<String> mProvinceList = new ArrayList<>();
    private ArrayList<ArrayList<String>> mCityList = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> mZipCodeList = new ArrayList<>();

    public DistrictDataLoader(Context context) {
        // try-with-resources closes the asset stream whether parsing ends normally or by
        // exception.
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Only start tags reach here; tags other than these three are ignored, and their
                // children are still visited.
                switch (parser.getName()) {
                    case "province":
                        mProvinceList.add(parser.getAttributeValue(null, "name"));
                        mCityList.add(new ArrayList<String>());
                        mZipCodeList.add(new ArrayList<ArrayList<String>>());
                        break;
                    case "city":
                        // Relies on document order: a city before any province makes last throw,
                        // which the catch below handles.
                        last(mCityList).add(parser.getAttributeValue(null, "name"));
                        last(mZipCodeList).add(new ArrayList<String>());
                        break;
                    case "district":
                        last(last(mZipCodeList)).add(parser.getAttributeValue(null, "zipcode"));
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    private static <E> E last(ArrayList<E> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Returns the internal list itself, so changes made by a caller are seen by every other user
     * of this loader.
     */
    public ArrayList<String> getmProvinceList() {
        return mProvinceList;
    }

    public ArrayList<ArrayList<String>> getmCityList() {
        return mCityList;
    }

    public ArrayList<ArrayList<ArrayList<String>>> getmZipCodeList() {
        return mZipCodeList;
    }
}
