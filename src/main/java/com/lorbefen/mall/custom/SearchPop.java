/*
 * A popup that reads a code from its text field and passes the trimmed text to the registered
 * OnExchangeClickListener when the search button is tapped, or shows a toast when the field is
 * empty. The listener is read at click time, so setListener can be called any time before the
 * first tap.
 */
package com.lorbefen.mall.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lorbefen.mall.R;

public class SearchPop extends PopupWindow {
	private Context context;

	public SearchPop(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		View v = View.inflate(context, R.layout.dialog_exchange_coupon, null);
		setContentView(v);
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null transparent background, together with setOutsideTouchable(true), lets a touch
		// outside the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setAnimationStyle(R.style.SearchPopAnim);
		setOutsideTouchable(true);

		final EditText input = (EditText) v.findViewById(R.id.searchPopInput);
		Button search = (Button) v.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Because the text is trimmed, input of only spaces counts as empty and shows the
				// toast.
				String t = input.getText().toString().trim();
				if(TextUtils.isEmpty(t)) {
					Toast.makeText(context, "请输入优惠码", Toast.LENGTH_SHORT).show();
				} else {
					// With no listener set, a non-empty code does nothing and the popup stays
					// open.
					if(listener != null) {
						listener.OnExchangeClick(t);
					}
				}
			}
		});
	}

	public interface OnExchangeClickListener {
		void OnExchangeClick(String code);
	}

	private OnExchangeClickListener listener;

	public OnExchangeClickListener getListener() {
		return listener;
	}

	public void setListener(OnExchangeClickListener listener) {
		this.listener = listener;
	}
}
