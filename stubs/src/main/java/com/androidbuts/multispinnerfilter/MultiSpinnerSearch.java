// Stands in for com.androidbuts.multispinnerfilter.MultiSpinnerSearch (android multispinner filter
// library, not served): a spinner whose tap opens a searchable checkbox list; OK hands every item,
// with its selected flag, to the listener and shows the selected names.
package com.androidbuts.multispinnerfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultiSpinnerSearch extends AppCompatSpinner {

    public interface MultiSpinnerSearchListener {
        void onItemsSelected(List<KeyPairBoolData> items);
    }

    private List<KeyPairBoolData> mItems = new ArrayList<>();
    private MultiSpinnerSearchListener mListener;

    public MultiSpinnerSearch(Context context) {
        super(context);
    }

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * text is shown until the first OK. A position of 0 or more also selects that item; -1 keeps
     * the items' own flags.
     */
    public void setItems(List<KeyPairBoolData> items, String text, int position, MultiSpinnerSearchListener listener) {
        mItems = items;
        mListener = listener;
        if (position >= 0) {
            items.get(position).setSelected(true);
        }
        showText(text);
    }

    /**
     * Ticks are kept apart until OK, so Cancel leaves the items unchanged. The search box narrows
     * the list to names containing its text, ignoring case.
     */
    @Override
    public boolean performClick() {
        final boolean[] checked = new boolean[mItems.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = mItems.get(i).isSelected();
        }
        final List<Integer> shown = new ArrayList<>();
        final ListView list = new ListView(getContext());
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checked[shown.get(position)] = list.isItemChecked(position);
            }
        });

        EditText search = new EditText(getContext());
        search.setHint(android.R.string.search_go);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString(), shown, adapter, list, checked);
            }
        });
        filter("", shown, adapter, list, checked);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);
        new AlertDialog.Builder(getContext())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> names = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            mItems.get(i).setSelected(checked[i]);
                            if (checked[i]) {
                                names.add(mItems.get(i).getName());
                            }
                        }
                        showText(TextUtils.join(", ", names));
                        if (mListener != null) {
                            mListener.onItemsSelected(mItems);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    private void filter(String query, List<Integer> shown, ArrayAdapter<String> adapter, ListView list, boolean[] checked) {
        String needle = query.toLowerCase(Locale.getDefault());
        shown.clear();
        adapter.clear();
        for (int i = 0; i < mItems.size(); i++) {
            String name = mItems.get(i).getName();
            if (name != null && name.toLowerCase(Locale.getDefault()).contains(needle)) {
                shown.add(i);
                adapter.add(name);
            }
        }
        for (int i = 0; i < shown.size(); i++) {
            list.setItemChecked(i, checked[shown.get(i)]);
        }
    }

    private void showText(String text) {
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text}));
    }
}
