/*
 * Shows a quit dialog that also promotes two other apps drawn from MyApp's tables. onCreate wires
 * the three buttons, then picks two distinct random table positions into indexs before attaching
 * the adapter, since both the adapter and the row click listener read indexs. Tapping a row opens
 * that app's market details page and closes the dialog.
 */
package com.melravan.jewelmatch2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvator.util.MyApp;

import org.andengine.util.math.MathUtils;

public class ExitDialog extends Dialog {
    public MainActivity context;
    /**
     * Two positions into MyApp's parallel tables (appId, appName, appInfo, intents); list row 0 or
     * 1 selects which one.
     */
    public int[] indexs;

    public ExitDialog(MainActivity context) {
	super(context);
	this.context = context;
    }

    public ExitDialog(MainActivity context, int theme) {
	super(context, theme);
	this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.exit_dialog);
	regesterButtons();

	// pick two different apps to promote
	indexs = new int[2];
	indexs[0] = MathUtils.random(0, MyApp.APP_NUM - 1);
	indexs[1] = MathUtils.random(0, MyApp.APP_NUM - 1);
	// Redraws until the second pick differs from the first, so the two rows never show the same
	// app.
	while (indexs[1] == indexs[0])
	    indexs[1] = MathUtils.random(0, MyApp.APP_NUM - 1);

	ListView list = (ListView) findViewById(R.id.id_lv_offer);
	list.setAdapter(new TableView(context, R.layout.list_item));

	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// The row position maps through indexs to the table entry, so row 1 with indexs {4, 7}
		// opens the page for intents[7].
		Intent intent = new Intent(
			Intent.ACTION_VIEW,
			Uri.parse("market://details?id="
				+ MyApp.intents[indexs[position]]));
		context.startActivity(intent);
		dismiss();
	    }
	});
    }

    private void regesterButtons() {

	Button okButton = (Button) findViewById(R.id.id_btn_yes);
	okButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		dismiss();
		// Closes the dialog first, then ends the owning activity.
		context.finish();
	    }
	});

	Button moreButton = (Button) findViewById(R.id.id_btn_more);
	moreButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		context.showMoreApp();
		dismiss();
	    }
	});

	Button cancelButton = (Button) findViewById(R.id.id_btn_no);
	cancelButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		dismiss();
	    }
	});

    }

    class AppInfo {
    }

    private class TableView extends ArrayAdapter<AppInfo> {

	public TableView(Context context, int textViewResourceId) {
	    super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
	    // Always two rows, matching indexs; the adapter holds no items, so getView reads every
	    // value through indexs instead.
	    return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    AppHolder appHolder = null;

	    // A recycled row already carries its AppHolder as its tag, which skips the inflate and
	    // view lookups.
	    if (convertView != null) {
		appHolder = (AppHolder) convertView.getTag();
	    } else {
		convertView = getLayoutInflater().inflate(R.layout.list_item,
			parent, false);
		appHolder = new AppHolder();
		appHolder.appIcon = (ImageView) convertView
			.findViewById(R.id.id_icon);
		appHolder.appName = (TextView) convertView
			.findViewById(R.id.item_title);
		appHolder.appInfo = (TextView) convertView
			.findViewById(R.id.item_desc);
		convertView.setTag(appHolder);
	    }
	    appHolder.appIcon.setImageResource(MyApp.appId[indexs[position]]);
	    appHolder.appName.setText(MyApp.appName[indexs[position]]);
	    appHolder.appInfo.setText(MyApp.appInfo[indexs[position]]);

	    return convertView;
	}
    }

    class AppHolder {
	ImageView appIcon;
	TextView appName;
	TextView appInfo;
    }
}
