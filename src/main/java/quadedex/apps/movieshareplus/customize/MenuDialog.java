/*
 * Shows a titled list of choices with a cancel button, and reports either the index of the tapped
 * row or a cancel to a MenuListener. The rows come either from the list handed to the constructor
 * or, for certain menu types, from string resources and application settings filled in when
 * onCreate runs. MenuAdapter reads the items field directly, so whatever initMenu leaves there is
 * what the list shows and what the reported positions refer to.
 */
package quadedex.apps.movieshareplus.customize;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class MenuDialog extends AlertDialog {

	public interface MenuListener {
		void onItemSelected(int position);
		void onCancel();
	}
	
	/**
	 * Caches the row's label, so getView looks it up only once per inflated row.
	 */
	private static class MenuItemHolder {
		TextView label;
	}
	
	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list supplies one and reads the cached holder from its tag;
		 * only new rows are inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItemHolder holder;
			View cell = convertView;
			if (convertView == null) {
				holder = new MenuItemHolder();
				cell = LayoutInflater.from(context).inflate(R.layout.layout_menudlg_cell, parent, false);
				holder.label = (TextView) cell.findViewById(R.id.tv_title);
				cell.setTag(holder);
			} else {
				holder = (MenuItemHolder)convertView.getTag();
			}
			String item = items.get(position);
			holder.label.setText(item);
			return cell;
		}
	}

    private final Context context;
    private final String title;
    /**
     * Decides in initMenu whether items is rebuilt: types 2, 4, 7, 8 and 9 replace it, and any
     * other type keeps what the constructor gave.
     */
    private final int menuType;
    private final MenuListener listener;
    private MenuAdapter adapter;
    /**
     * Starts empty for the first constructor, so a type outside the handled ones shows no rows.
     */
    private ArrayList<String> items = new ArrayList<>();

    public MenuDialog(Context context, int theme, int type, String title, MenuListener listener) {
        super(context, theme);

        this.context = context;
        this.title = title;
        this.menuType = type;
        this.listener = listener;
    }

    public MenuDialog(Context context, int theme, int type, String title, ArrayList<String> items, MenuListener listener) {
        super(context, theme);

        this.context = context;
        this.title = title;
        this.menuType = type;
        this.listener = listener;
		// The caller's list is stored, not copied, so clearing it in initMenu for a handled type
		// also empties the caller's list.
		this.items = items;
    }

	private void initMenu() {
		ListView menuView = (ListView) findViewById(R.id.lv_button);
		// Positions reported to the listener are indexes into items as built below.
		menuView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(title);
		
		TextView cancelButton = (TextView) findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(c_v -> onCancelClicked(c_v));
		
		switch (menuType) {
		// Cases 2, 4, 8 and 9 hide an empty title; case 7 leaves the title row visible even when
		// it is empty.
		case 2:
            items.clear();
            items.add(context.getResources().getString(R.string.string_save_photo));
            items.add(context.getResources().getString(R.string.string_report_a_violation));
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            }
			break;
		case 4:
            items.clear();
            items.add(context.getResources().getString(R.string.string_delete_password));
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            }
			break;
		case 7:
            items.clear();
            items.add(context.getResources().getString(R.string.string_delete_forever));
            items.add(context.getResources().getString(R.string.string_delete_from_phone));
			break;
		case 8:
            items.clear();
            items.add(context.getResources().getString(R.string.string_init_user));
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            }
			break;
		case 9:
            items.clear();
            // Type 9 adds each entry only when its count is above zero, so indexes shift. For
            // example, with para44 at 0 and para45 at 5, the list has one row and the point entry
            // is at position 0.
            int useKeys = MovieShareApplication.getInstance().getInt("para44", 0);
            if (useKeys > 0)
                items.add(String.format(context.getString(R.string.string_use_n_key), useKeys));
            int usePoints = MovieShareApplication.getInstance().getInt("para45", 0);
            if (usePoints > 0)
                items.add(String.format(context.getString(R.string.string_use_n_point), usePoints));
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            }
			break;
		default:
			break;		
		}

		// When initMenu runs from onCreate the first time, adapter is still null; any later pass
		// only refreshes the rows.
		if (adapter == null) {
			adapter = new MenuAdapter();
			menuView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.layout_menudlg);
        initMenu();
    }
    
	private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
		listener.onItemSelected(position);
	}
	
    private void onCancelClicked(View view) {
        listener.onCancel();
    }
}
