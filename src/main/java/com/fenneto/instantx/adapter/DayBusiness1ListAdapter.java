/*
 * Renders each day entry as a row holding two nested lists that share the entry's name and money
 * arrays, one of them also showing the entry's date in its first row. Each getView builds fresh
 * ThreeTvAdapter instances for both inner lists. It then stretches each inner ListView to the full
 * height of its rows, since a list nested in another list row would otherwise scroll inside a
 * small box. A checkbox in the row toggles the second inner list between that full height and
 * zero, expanding or collapsing it.
 */
package com.fenneto.instantx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.model.DayBusinessListItem;

import java.util.ArrayList;
import java.util.List;

public class DayBusiness1ListAdapter extends BaseAdapter{
    private final Context mContext;
    private TextView tv;
    private ListView lv;
    private ListView lv1;
    private List<DayBusinessListItem> list= new ArrayList<>();
    private List<DayBusinessListItem> list1= new ArrayList<>();

    private CheckBox cb;
    private TextView lottery;
    private int p;
    /**
     * Row layout for the always-visible inner list; the collapsible inner list uses a different
     * layout.
     */
    private int id=R.layout.day_business_item_item;

    public  DayBusiness1ListAdapter(Context mContext,final List<DayBusinessListItem> list) {
        this.mContext=mContext;
        this.list = list;
    }




    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view=null;
        if(convertView==null)
        {
            view= LayoutInflater.from(mContext).inflate(R.layout.day_business1_item, null);
        }
        else{
            view=convertView;
        }
        lv = (ListView) view.findViewById(R.id.list_list);
        tv = (TextView) view.findViewById(R.id.date);
        lv1 = (ListView) view.findViewById(R.id.list_list1);
        cb = (CheckBox) view.findViewById(R.id.cb);
        // Captured in a final local so the click handler resizes this row's list; the shared lv1
        // field is overwritten by every later getView call.
        final ListView rowList1 = lv1;
        // Both columns are sized from the name array, so it must hold at least one entry for the
        // date to go at index 0; the other cells stay null.
        String[] dateColumn = new String[list.get(position).getName().length] ;
        String[] emptyColumn = new String[list.get(position).getName().length] ;
        dateColumn[0]=list.get(position).getData1();
        // This writes the row index into the entry's own name array, so both inner adapters, which
        // share that array, show the index in their first row.
        list.get(position).getName()[0]=position+"";
        ThreeTvAdapter mListAdapter = new ThreeTvAdapter(mContext, emptyColumn, list.get(position).getName(), list.get(position).getMoney1(),id);
        ThreeTvAdapter mListAdapter1 = new ThreeTvAdapter(mContext, dateColumn, list.get(position).getName(), list.get(position).getMoney1(),R.layout.day_business1_item_item1);
        lv1.setAdapter(mListAdapter1);
        lv.setAdapter(mListAdapter);
        setListViewHeightBasedOnChildren(lv);
        setListViewHeightBasedOnChildren(lv1);
        p=position;
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()==true){
                    setListViewHeightBasedOnChildren(rowList1);
                }else {
                    ViewGroup.LayoutParams params =rowList1.getLayoutParams();
                    params.height=0;
                    rowList1.setLayoutParams(params);
                }
            }
        });
        return view;
    }
    /**
     * Sums each child's measured height plus one divider per row and sets that as the list's fixed
     * height; for example, three 40-pixel rows with a 1-pixel divider give 40*3 + 1*3 = 123. Each
     * child is built fresh and measured with unspecified size, so the result reflects wrap-content
     * sizes. A list with no adapter is left unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
