/*
 * Exercises list adapters directly, with no screen. Views and holders are created against a plain
 * ListView or FrameLayout parent and bound by position, and each list is parsed by Gson from JSON
 * into the model types. The tests cover row binding and recycling in AreaAdapter, and selection,
 * renaming and removal in MaterialListAdapter for materials (type 1) and packages (type 2). They
 * also cover button visibility after an OrderStoreAdapter holder is rebound to another order, a
 * PackageListSortAdapter move onto its own place, and how StoreMaterialListAdapter keeps its
 * selection across reloads.
 */
package com.belnetia.dseelabsuperapp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.Material;
import com.belnetia.dseelabsuperapp.model.info.MaterialPackageDetails;
import com.belnetia.dseelabsuperapp.model.info.MaterialPmList;
import com.belnetia.dseelabsuperapp.model.info.StoreMaterialInfo;
import com.belnetia.dseelabsuperapp.model.info.StoreOrderInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final Application mContext = RuntimeEnvironment.getApplication();

    /** BasicBaseAdapter through AreaAdapter: rows bound from the caller's list, which it keeps by reference. */
    @Test
    public void basicAdapterBindsRowsOfTheCallersList() {
        // A null list gives a count of 0 rather than an exception.
        AreaAdapter empty = new AreaAdapter(mContext, null, R.layout.area_view_item);
        assertEquals(0, empty.getCount());

        List<String> areas = new ArrayList<>(Arrays.asList("A", "B"));
        AreaAdapter adapter = new AreaAdapter(mContext, areas, R.layout.area_view_item);
        ListView parent = new ListView(mContext);
        View row = adapter.getView(1, null, parent);
        assertEquals("B", ((TextView) row.findViewById(R.id.itemText)).getText().toString());
        // A recycled row is bound again with the new position's item.
        assertSame(row, adapter.getView(0, row, parent));
        // The rebound text for "A" has a space and more after it, so only the prefix is checked.
        assertTrue(((TextView) row.findViewById(R.id.itemText)).getText().toString().startsWith("A "));

        // The adapter holds the caller's list, so adding "C" and passing the same list back gives
        // a count of 3.
        areas.add("C");
        adapter.setDataInfo(areas);
        assertEquals(3, adapter.getCount());
    }

    /**
     * Each call makes a new holder in a fresh FrameLayout with view type 0 and binds it, so every
     * click lands on freshly bound views.
     */
    private static RecyclerView.ViewHolder bind(MaterialListAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder((MaterialListAdapter.ViewHolder) holder, position);
        return holder;
    }

    @Test
    public void materialSelectionRenameAndRemove() {
        List<Material> materials = new Gson().fromJson("[{\"id\":1,\"name\":\"a.mp4\"},{\"id\":2,\"name\":\"b\"},{\"id\":3,\"name\":\"c.png\"}]",
                new TypeToken<List<Material>>() { }.getType());
        MaterialListAdapter adapter = new MaterialListAdapter(mContext, materials);
        // With type 1 and selection on, selector taps report viewType 2 and select the item; an
        // image tap reports viewType 1.
        adapter.setType(1);
        adapter.setMaterialCanSelector(true);
        final List<Integer> viewTypes = new ArrayList<>();
        adapter.setOnItemClickListener(new MaterialListAdapter.OnItemClickListener() {
            @Override
            public <T> void onItemClick(int viewType, T t, int position) {
                viewTypes.add(viewType);
            }
        });
        bind(adapter, 2).itemView.findViewById(R.id.selectorView).performClick();
        bind(adapter, 0).itemView.findViewById(R.id.selectorView).performClick();
        bind(adapter, 1).itemView.findViewById(R.id.materialImg).performClick();
        assertEquals(Arrays.asList(2, 2, 1), viewTypes);
        // Items at positions 2 then 0 were selected; the id list keeps tap order, 3 then 1, and
        // the first selected material is the parsed object itself.
        assertEquals(2, adapter.getSelectCounts());
        assertEquals(Arrays.asList(3, 1), adapter.getSelectedIdList());
        assertSame(materials.get(2), adapter.getSelectedMaterialList().get(0));

        // The argument matches the material id here: id 1, "a.mp4", gives ".mp4", and id 2, "b",
        // has no dot and gives null.
        assertEquals(".mp4", adapter.getMaterialSuffixName(1));
        assertNull(adapter.getMaterialSuffixName(2));
        // After renaming id 2 to "d.mp4", checkFileNameExist finds that name.
        adapter.editMaterialName(2, "d.mp4");
        assertTrue(adapter.checkFileNameExist("d.mp4"));
        assertEquals("d.mp4", adapter.getSelectedMaterialName(2));

        // removeItems removes the two selected items from the caller's list itself, 3 down to 1,
        // and clears the selection.
        adapter.removeItems();
        assertEquals(1, materials.size());
        assertEquals(0, adapter.getSelectCounts());
        // selectorAll toggles: the first call selects the one item left and returns 1, the second
        // clears it and returns 0.
        assertEquals(1, adapter.selectorAll());
        assertEquals(0, adapter.selectorAll());
    }

    @Test
    public void packageTapOpensWhenNotSelectableAndSelectsOneOtherwise() {
        List<MaterialPmList> packages = new Gson().fromJson("[{\"id\":7,\"name\":\"x\"},{\"id\":8,\"name\":\"y\"}]",
                new TypeToken<List<MaterialPmList>>() { }.getType());
        MaterialListAdapter adapter = new MaterialListAdapter(mContext, packages);
        adapter.setType(2);
        final List<Integer> viewTypes = new ArrayList<>();
        adapter.setOnItemClickListener(new MaterialListAdapter.OnItemClickListener() {
            @Override
            public <T> void onItemClick(int viewType, T t, int position) {
                viewTypes.add(viewType);
            }
        });
        // With type 2 and selection off, an image tap reports viewType 3 and selects nothing.
        bind(adapter, 0).itemView.findViewById(R.id.materialImg).performClick();
        assertEquals(Arrays.asList(3), viewTypes);
        assertEquals(0, adapter.getSelectCounts());

        adapter.setMaterialCanSelector(true);
        // With selection on, each tap reports 2. Tapping 0 then 1 leaves only id 8 selected, and
        // getSelectedMaterialList stays empty for packages.
        bind(adapter, 0).itemView.findViewById(R.id.materialImg).performClick();
        bind(adapter, 1).itemView.findViewById(R.id.materialImg).performClick();
        assertEquals(Arrays.asList(3, 2, 2), viewTypes);
        assertEquals(Arrays.asList(8), adapter.getSelectedIdList());
        assertFalse(adapter.getSelectedMaterialList().size() > 0);
    }

    @Test
    public void orderRowRecycledFromPaidToUnpaidShowsItsButtons() {
        List<StoreOrderInfo> orders = new Gson().fromJson("[{\"orderId\":1,\"status\":3},{\"orderId\":2,\"status\":1}]",
                new TypeToken<List<StoreOrderInfo>>() { }.getType());
        OrderStoreAdapter<StoreOrderInfo> adapter = new OrderStoreAdapter<>(mContext, orders);
        OrderStoreAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(mContext), 0);
        // The same holder is bound to the paid order (status 3) and then the unpaid one (status
        // 1). The pay, cancel and layout1 views must be visible again, so a bind must set
        // visibility in both cases.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        TextView buy = holder.itemView.findViewById(R.id.buyView);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(mContext.getString(R.string.dl_pay_now), buy.getText().toString());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.cancelOrderView).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.layout1).getVisibility());
    }

    @Test
    public void sortItemDroppedWhereItStartedStaysInPlace() {
        List<MaterialPackageDetails.MaterialsDetails> items = new Gson().fromJson("[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"}]",
                new TypeToken<List<MaterialPackageDetails.MaterialsDetails>>() { }.getType());
        PackageListSortAdapter adapter = new PackageListSortAdapter(mContext, items);
        // Moving item 1 onto position 1 must leave the list equal and in the same order.
        adapter.notifyItemList(1, 1);
        assertEquals(items, adapter.getInfoList());
    }

    @Test
    public void storeSelectionFollowsItsList() {
        List<StoreMaterialInfo> list = new Gson().fromJson("[{\"id\":1},{\"id\":2},{\"id\":3}]",
                new TypeToken<List<StoreMaterialInfo>>() { }.getType());
        StoreMaterialListAdapter<StoreMaterialInfo> adapter = new StoreMaterialListAdapter<>(mContext, list);
        // Positions 0 and 2 are selected; after the same list reloads without its third entry,
        // only id 1 stays selected, while a new list object with the same items clears the
        // selection.
        adapter.setSelector(0);
        adapter.setSelector(2);
        // the same list loaded again shorter
        list.remove(2);
        adapter.setDataInfo(list);
        assertEquals(Arrays.asList(1), adapter.getAllSelectedId());
        // another list
        adapter.setDataInfo(new ArrayList<>(list));
        assertEquals(0, adapter.getAllSelectedId().size());
    }
}
