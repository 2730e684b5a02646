/*
 * Downloads the channel categories and the channel-to-category mapping from the configured
 * category URL, and keeps the result in static lists that every caller shares. load hands off to
 * loadtmp. loadtmp empties or creates the shared list, builds one Category per JSON entry with id
 * and order both set to its 1-based position, and sorts by order. It then adds each channel id to
 * the categories named in that channel's "cats" array. The find helpers search by id, one by one,
 * in the shared list, in the hidden list, or in the database-manager categories held in QData.
 */
package com.priletra.android.generic.tv.app.networking.http;

import android.app.Activity;

import com.priletra.android.generic.tv.app.networking.dbmanager.QData;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QCategory;
import com.priletra.android.tools.Net;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.base.Category;
import com.priletra.android.tools.config.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesServerParam extends ServerParam {

    /**
     * Shared by all instances. loadtmp clears this list in place, so lists already returned by
     * getCategories see the new content, while setCategories swaps in a different list object.
     */
    private static List<Category> categories = new ArrayList<>();

    private static IDComparator idComparator = new IDComparator();
    private static IDComparator2 idComparator2 = new IDComparator2();
    private static List<Category> hiddenCategories = new ArrayList<>();
    private static List<Integer> selectedCategories = new ArrayList<>();
    private OrderComparator orderComparator = new OrderComparator();

    public static List<Category> getHiddenCategories() {
        return hiddenCategories;
    }

    /**
     * Returns the shared comparator and builds a new one first if the static field is null.
     */
    public static IDComparator getIdComparator() {
        if (idComparator == null)
            idComparator = new IDComparator();
        return idComparator;
    }

    public static IDComparator2 getIdComparator2() {
        if (idComparator2 == null)
            idComparator2 = new IDComparator2();
        return idComparator2;
    }

    public static List<Category> getCategories() {
        return categories;
    }

    public static List<Integer> getSelectedCategories() {
        return selectedCategories;
    }

    public static void setCategories(List<Category> catsParam) {
        categories = catsParam;
    }

    public CategoriesServerParam(Activity activity, ServerSignal signal) {
        super(activity, signal);
    }

    public static class IDComparator implements Comparator<QCategory> {
        IDComparator() {
        }

        @Override
        public int compare(QCategory o1, QCategory o2) {
            // The sign of the id difference sets the order: ids 3 and 7 give -4, so id 3 sorts
            // first.
            return o1.nID - o2.nID;
        }
    }

    static class IDComparator2 implements Comparator<Category> {
        @Override
        public int compare(Category c1, Category c2) {
            return c1.getId() - c2.getId();
        }
    }

    public CategoriesServerParam load(NetworkTask task) {
         return loadtmp(task);
    }

    /**
     * Returns the first QCategory whose nID matches. It returns null when QData.categories is null
     * or has no match, so with duplicate ids the earliest one wins.
     */
    public static QCategory findDBMCategoryById(int catId) {
        if (QData.categories == null)
            return null;
        for (QCategory category : QData.categories) {
            if (category.nID == catId)
                return category;
        }
        return null;
    }

    public static Category findHiddenCategoryById(int catId) {
        if (hiddenCategories == null)
            return null;
        for (Category category : hiddenCategories) {
            if (category.getId() == catId)
                return category;
        }
        return null;
    }

    /**
     * A linear search of the shared list, so after a partial load it finds only the categories
     * parsed before the failure.
     */
    public static Category findCategoryById(int catId) {
        if (CategoriesServerParam.categories == null)
            return null;
        for (Category cat : CategoriesServerParam.categories) {
            if (cat.getId() == catId)
                return cat;
        }
        return null;
    }

    /**
     * Any exception, from the network fetch, JSON parsing or a missing key, is caught and logged.
     * The shared list then keeps whatever was added before the failure.
     */
    private CategoriesServerParam loadtmp(NetworkTask task) {
        try {
            if (CategoriesServerParam.categories != null) {
                CategoriesServerParam.categories.clear();
            } else {
                CategoriesServerParam.categories = new ArrayList<>();
            }

            // Only the first object of the top-level array is read, and it must hold both a
            // "categories" array and a "channels" array.
            JSONArray array = new JSONArray(Net.getStringFromUrl(AppConfig.getChanCatUrl(), null));
            JSONObject jsonObject = array.getJSONObject(0);

            JSONArray categories = jsonObject.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject catObj = categories.getJSONObject(i);
                Category category = new Category();
                // Ids are positional, so the numbers in each channel's "cats" array must use the
                // same 1-based positions: the third category object gets id 3, and a channel
                // listing 3 is added to it.
                category.setId(i+1);
                category.setOrder(i+1);
                category.setName(catObj.getString("nameEn"));
                category.setNameGe(catObj.getString("nameGe"));
                CategoriesServerParam.categories.add(category);
            }
            if (orderComparator == null) {
                orderComparator = new OrderComparator();
            }
            // Because order equals id here, sorting leaves the list in parse order.
            Collections.sort(CategoriesServerParam.categories, orderComparator);
            JSONArray channels = jsonObject.getJSONArray("channels");
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channelObj = channels.getJSONObject(i);
                int channelId = channelObj.getInt("chanId");
                JSONArray channelCatArray = channelObj.getJSONArray("cats");

                for (int j = 0; j < channelCatArray.length(); j++) {
                    int catId = channelCatArray.getInt(j);
                    // A category number with no matching category is skipped silently.
                    Category category = findCategoryById(catId);

                    if (category != null) {
                        category.addChannelId(channelId);
                    }
                }
            }
            Util.log("some problem i gess");
            if (task != null)
                task.updateProgress(CategoriesServerParam.this);
        } catch (Exception e) {
            Util.log("Problem in loadLocalCategories: " + e.toString());
        }
        return null;
    }

    public void publishCategories(CategoriesServerParam categoriesServerParam) {
    }

    class OrderComparator implements Comparator<Category> {
        @Override
        public int compare(Category category1, Category category2) {
            return category1.getOrder() - category2.getOrder();
        }
    }
}
