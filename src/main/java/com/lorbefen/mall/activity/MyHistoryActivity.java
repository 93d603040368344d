/*
 * Lists the user's browsing history, which is stored through ScanHistoryUtil as JSON strings and
 * parsed into HistoryItem objects held in historyList for the HistoryAdapter. An edit mode,
 * toggled by the title bar's right text, marks every item editable and shows a footer with a
 * select-all image and a delete action. Confirming the dialog removes the selected items from
 * storage and from the list. Select flags live on the items themselves, and onEventMainThread
 * recomputes the select-all image from them. onCreate runs initView, initListener and initData in
 * that order, because the later steps use the views and the dialog set up earlier.
 */
package com.lorbefen.mall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.HistoryAdapter;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.db.ScanHistoryUtil;
import com.lorbefen.mall.event.HistoryEvent;
import com.lorbefen.mall.model.HistoryItem;
import com.lorbefen.mall.utils.JSONUtil;
import com.lorbefen.mall.utils.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyHistoryActivity extends BaseFragmentActivity
{
    private HistoryAdapter adapter;
    private ImageView allSelect;
    private TextView delete;
    private Dialog deleteDialog;
    private ListView listView;
    private RelativeLayout selectLayout;
    private TitleBar titleBar;
    /**
     * Tracks whether the select-all image shows selected; its click toggles it and
     * onEventMainThread recomputes it.
     */
    private boolean isAllSelect = false;
    /**
     * This is the list handed to HistoryAdapter; items here are edited or removed and then
     * notifyDataSetChanged is called.
     */
    private List<HistoryItem> historyList = new ArrayList<>();

    /**
     * Each stored value is parsed into one HistoryItem and appended in the order queryValues
     * returns. With zero items the right button is hidden, so edit mode cannot be entered, and the
     * empty-state layout replaces the list.
     */
    private void initData()
    {
        Iterator iterator = ScanHistoryUtil.queryValues(this).iterator();
        while (iterator.hasNext())
        {
            HistoryItem historyItem = (HistoryItem)JSONUtil.parseModel((String)iterator.next(), HistoryItem.class);
            this.historyList.add(historyItem);
        }
        if (this.historyList.size() == 0)
        {
            this.titleBar.hideRight();
            findViewById(R.id.no_history_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.have_history_layout).setVisibility(View.GONE);
        }
        else
        {
            this.titleBar.showRight();
            findViewById(R.id.no_history_layout).setVisibility(View.GONE);
            findViewById(R.id.have_history_layout).setVisibility(View.VISIBLE);
        }
        // The adapter is created only after the list has been filled.
        this.adapter = new HistoryAdapter(this, this.historyList);
        this.listView.setAdapter(this.adapter);
    }

    private void initListener()
    {
        titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener()
        {
            public void onRightClick()
            {
                // The current right text serves as the edit state. The edit label means not
                // editing, so a tap enters edit mode; any other text makes the tap leave it.
                // initView sets the edit label first, so the first tap always enters.
                if ("编辑".equals(titleBar.getRightText()))
                {
                    titleBar.setRightText("完成");
                    selectLayout.setVisibility(View.VISIBLE);
                    Iterator iterator = historyList.iterator();
                    while (iterator.hasNext())
                    {
                        HistoryItem item = (HistoryItem)iterator.next();
                        item.setHistoryAllowEdit(true);
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
                titleBar.setRightText("编辑");
                selectLayout.setVisibility(View.GONE);
                // Leaving edit mode clears each item's edit flag but not its select flag, so
                // selections survive into the next edit session.
                Iterator iterator = historyList.iterator();
                while (iterator.hasNext())
                {
                    HistoryItem item = (HistoryItem)iterator.next();
                    item.setHistoryAllowEdit(false);
                }
                adapter.notifyDataSetChanged();
            }
        });
        allSelect.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Flips isAllSelect, sets every item's select flag to the new value, and switches
                // the image to match.
                if (isAllSelect)
                {
                    isAllSelect = false;
                    allSelect.setImageResource(R.drawable.unselect);
                    Iterator iterator = historyList.iterator();
                    while (iterator.hasNext())
                    {
                        HistoryItem item = (HistoryItem)iterator.next();
                        item.setHistorySelect(false);
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
                isAllSelect = true;
                allSelect.setImageResource(R.drawable.selected);
                Iterator iterator = historyList.iterator();
                while (iterator.hasNext())
                {
                    HistoryItem item = (HistoryItem)iterator.next();
                    item.setHistorySelect(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        delete.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        deleteDialog.show();
                    }
                });
        // Opens the same confirmation as the delete text. The pressed position is not used, so it
        // acts on the items already selected.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                deleteDialog.show();
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Opens the detail page with the uid of the item at the tapped position.
                DetailActivity.start(MyHistoryActivity.this, ((HistoryItem)historyList.get(position)).getItem_uid());
            }
        });
        findViewById(R.id.history_go_home).setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(MyHistoryActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Finds the views and builds the delete dialog; the null guard keeps a second call from
     * rebuilding it.
     */
    private void initView()
    {
        titleBar = ((TitleBar)findViewById(R.id.title_history));
        selectLayout = ((RelativeLayout)findViewById(R.id.select_layout));
        delete = ((TextView)findViewById(R.id.history_delete));
        allSelect = ((ImageView)findViewById(R.id.all_select));
        listView = ((ListView)findViewById(R.id.listView));
        // Sets the edit label that the right-click listener compares against.
        titleBar.setRightText("编辑");
        selectLayout.setVisibility(View.GONE);
        if (deleteDialog == null)
        {
            deleteDialog = new Dialog(this, R.style.dialog_loaing);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose, null);
            TextView labelView = (TextView)view.findViewById(R.id.pay_type_label);
            labelView.setText("确定删除吗？");
            deleteDialog.setContentView(view);
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(true);
            Button buttonOne = (Button)deleteDialog.findViewById(R.id.method_one);
            Button buttonTwo = (Button)deleteDialog.findViewById(R.id.method_two);
            buttonOne.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    deleteDialog.dismiss();
                }
            });
            buttonTwo.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Walks the list with an explicit Iterator so iterator.remove can drop entries
                    // inside the loop; removing through historyList directly would throw
                    // ConcurrentModificationException. Each selected item is serialized back to
                    // JSON, and that text is what deleteValue is given to remove the stored entry.
                    Iterator iterator = historyList.iterator();
                    while (iterator.hasNext())
                    {
                        HistoryItem item = (HistoryItem)iterator.next();
                        if (!item.isHistorySelect())
                            continue;
                        L.d("history json: " + JSONUtil.objectToJson(item));
                        Object json = JSONUtil.objectToJson(item);
                        ScanHistoryUtil.deleteValue(MyHistoryActivity.this, json.toString());
                        iterator.remove();
                    }
                    adapter.notifyDataSetChanged();
                    deleteDialog.dismiss();
                    // Once nothing is left, the screen returns to the empty state initData would
                    // show, and the footer and select-all image are reset.
                    if (historyList.size() == 0)
                    {
                        titleBar.hideRight();
                        selectLayout.setVisibility(View.GONE);
                        allSelect.setImageResource(R.drawable.unselect);
                        findViewById(R.id.no_history_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.have_history_layout).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Handles only events with isSelect true. The loop stops at the first unselected item and
     * shows the unselected image; if it runs out of items, all are selected. Example: selected,
     * selected, unselected — the third item fails the while test, so isAllSelect becomes false. An
     * empty list counts as all selected.
     */
    public void onEventMainThread(HistoryEvent event)
    {
        if (event.isSelect)
        {
            Iterator iterator = this.historyList.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    this.isAllSelect = true;
                    this.allSelect.setImageResource(R.drawable.selected);
                    return;
                }
            }
            while (((HistoryItem)iterator.next()).isHistorySelect());
            this.isAllSelect = false;
            this.allSelect.setImageResource(R.drawable.unselect);
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_history);
        initView();
        initListener();
        initData();
        // Registration comes last, after the list is loaded, so events are checked against the
        // filled historyList.
        initEventBus(this);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters from the event bus that onCreate registered with.
        destroyEventBus(this);
    }
}
