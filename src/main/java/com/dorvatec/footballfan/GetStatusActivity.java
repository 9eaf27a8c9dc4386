/*
 * Lets the user choose or type a profile status of at most 35 characters and returns it to the
 * caller as the "status" extra with RESULT_OK. Statuses from DatabaseHelper fill a list; tapping
 * one copies it into the emoji input, and the Done menu item checks the text and returns it.
 * onResume reloads the list each time the screen shows and seeds an empty input from the intent.
 */
package com.dorvatec.footballfan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatec.footballfan.adapters.HighlightArrayAdapter;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.input.EmojiTextInputController;
import com.dorvatec.footballfan.utils.AppUtils;

import java.util.ArrayList;

public class GetStatusActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	private ListView statusList;
	private HighlightArrayAdapter statusAdapter;
	private EmojiTextInputController emojiInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getstatus);

		emojiInput = new EmojiTextInputController(this);
		emojiInput.getInputLayout().setHint(getString(R.string.status_hint));
		// The counter and the length filter share the 35 limit: the counter shows progress and the
		// filter stops input beyond it.
		emojiInput.getInputLayout().setCounterMaxLength(35);
		emojiInput.getInputField().setFilters(new InputFilter[] { new InputFilter.LengthFilter(35) });

		statusList = findViewById(R.id.status_list);

		ArrayList<String> statuses = DatabaseHelper.getInstance(this).getProfileStatuses();
		statusAdapter = new HighlightArrayAdapter(this, statuses);
		statusList.setAdapter(statusAdapter);
		statusList.setOnItemClickListener(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		try {
			getMenuInflater().inflate(R.menu.change_number, menu);
			// The Done item uses a custom action view, whose clicks do not reach
			// onOptionsItemSelected by themselves, so they are forwarded with
			// performIdentifierAction.
			final MenuItem doneItem = menu.findItem(R.id.action_menu_done);
			TextView actionView = doneItem.getActionView().findViewById(R.id.text1);
			actionView.setText("Done");
			doneItem.getActionView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menu.performIdentifierAction(doneItem.getItemId(), 0);
				}
			});
		} catch (Exception ex) {
			// A menu setup error is only logged, and true is still returned so the menu is
			// displayed.
			AppUtils.writeLog(ex.toString());
			ex.printStackTrace();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		statusAdapter.setSelectedPosition(position);
		emojiInput.setText(statusAdapter.getItem(position));
		// The caret is placed at the end of the picked status.
		emojiInput.getInputField().setSelection(statusAdapter.getItem(position).length());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // toolbar items press events
		// The emoji popup and keyboard are closed for every item, before the switch runs.
		emojiInput.emojiManager.dismiss();
		AppUtils.hideKeyboard(this);
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_menu_done:
				try {
					String status = emojiInput.getText().trim();
					// Text of only spaces counts as empty: a toast is shown, false is returned and
					// the screen stays open.
					if (status.trim().length() == 0) {
						Toast.makeText(this, R.string.insertchar, Toast.LENGTH_SHORT).show();
						return false;
					}
					Intent statusResult = new Intent();
					statusResult.putExtra("status", status);
					setResult(RESULT_OK, statusResult);
					finish();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so the list reflects statuses saved since the screen was
		// created.
		ArrayList<String> statuses = DatabaseHelper.getInstance(this).getProfileStatuses();
		statusAdapter.clear();
		statusAdapter.addAll(statuses);
		statusAdapter.notifyDataSetChanged();

		// The input starts with the incoming status; a status typed or picked since stays when the
		// screen comes back. Callers must supply the "status" extra, because its length is read.
		if (emojiInput.getText().isEmpty()) {
			emojiInput.setText(getIntent().getStringExtra("status"));
			emojiInput.getInputField().setSelection(getIntent().getStringExtra("status").length());
		}
	}
}
