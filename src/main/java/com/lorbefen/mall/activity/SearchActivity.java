/*
 * Lets the user type a product keyword or pick one from saved search history, then opens
 * GoodsListActivity with that keyword and closes itself. History strings are loaded through
 * SearchHistoryUtil into the histories field, which HistoryAdapter reads on every call, so any
 * reassignment or clearing of that field must be followed by notifyDataSetChanged. The shop_id
 * extra, when present, is forwarded unchanged to the goods list and switches the hint to an
 * in-shop search. The clear button lives in a list footer and is shown only while the history is
 * non-empty.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.db.SearchHistoryUtil;

import java.util.List;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener{

    private EditText searchEdit;
    private TextView cancel;
    private ListView listView;
    private Button clear;
    /**
     * Backing list for HistoryAdapter; it is replaced by a fresh query after each saved search and
     * emptied in place by the clear button.
     */
    private List<String> histories;
    private HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initListener();
    }


    private void initView() {
        searchEdit = (EditText)findViewById(R.id.search_edit);
        cancel = (TextView)findViewById(R.id.search_cancel);
        listView = (ListView)findViewById(R.id.listView);
        histories = SearchHistoryUtil.queryValues(this);
        View footerView = LayoutInflater.from(this).inflate(R.layout.search_clear, null);
        clear = (Button)footerView.findViewById(R.id.search_clear);
        // The clear button sits in a list footer, so it scrolls with the history rows instead of
        // being pinned to the screen; the footer row itself is not selectable.
        listView.addFooterView(footerView, null, false);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        cancel.setOnClickListener(this);
        clear.setOnClickListener(this);
        // An empty history hides the footer clear button, as on a first launch with zero saved
        // keywords.
        if(histories.size()>0) {
            clear.setVisibility(View.VISIBLE);
        }else {
            clear.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(getIntent().getStringExtra("shop_id"))){
            searchEdit.setHint("搜索本店铺商品");
        }

    }

    private void initListener(){

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this,GoodsListActivity.class);
                // position indexes histories directly; this holds because the only footer comes
                // after the history rows and was added as non-selectable, so it never reaches this
                // listener.
                intent.putExtra("keyword",histories.get(position));
                intent.putExtra("shop_id", getIntent().getStringExtra("shop_id"));
                startActivity(intent);
                finish();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ((InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                final String record = v.getText().toString();
                // Blank input saves nothing and just closes the screen; non-empty input is stored,
                // the history is re-queried and redrawn, then the keyword is handed to the goods
                // list.
                if(!TextUtils.isEmpty(record)) {
                    SearchHistoryUtil.addValue(SearchActivity.this, record);
                    histories = SearchHistoryUtil.queryValues(SearchActivity.this);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(SearchActivity.this, GoodsListActivity.class);
                    intent.putExtra("keyword", record);
                    intent.putExtra("shop_id", getIntent().getStringExtra("shop_id"));
                    startActivity(intent);
                    finish();
                }else{
                    finish();
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_cancel:
                finish();
                break;
            case R.id.search_clear:
                // Clears the stored history and the in-memory list together, so the adapter count
                // drops to zero, then hides the now-useless footer button.
                SearchHistoryUtil.deleteValues(this);
                histories.clear();
                adapter.notifyDataSetChanged();
                clear.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Inflates one text row per history string; the row count follows histories.size(), so it sees
     * whichever list the field currently holds.
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return histories.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_history_search, null);
            TextView history = (TextView) convertView.findViewById(R.id.item_history_text);
            history.setText(histories.get(position));
            return convertView;
        }
    }
}
