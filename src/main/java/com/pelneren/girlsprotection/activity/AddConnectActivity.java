/*
 * Edits the single emergency contact number held by ClientManager. The field starts with the
 * stored number unless it is the placeholder text, and the keyboard is raised. The add button
 * opens the system contact picker; onActivityResult loads the picked contact into phoneNumber and
 * phoneUserName and shows them in the field. onClickSave then stores either that pick or the typed
 * text. Saving an empty field clears the contact. A successful store shows SendMessageDialog, and
 * both of its buttons post MESSAGE_SAVE_SUCCESSFUL, which process handles by finishing.
 */
package com.pelneren.girlsprotection.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.girlsprotection.R;
import com.pelneren.girlsprotection.system.ClientManager;
import com.pelneren.girlsprotection.view.MyToast;

public class AddConnectActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(click = "onClick", id = R.id.add_connect_back)
	TextView mTvBack;
	@ViewInject(click = "onClick", id = R.id.add_connect_save)
	TextView mTvSave;
	@ViewInject(click = "onClick", id = R.id.add_connect_editText)
	EditText mEtPerson;
	@ViewInject(click = "onClick", id = R.id.add_connect_add_btn)
	ImageView mIvAddBtn;
	private static final String TAG = "AddConnectActivity";

	static final int SEND_SMS_TYPE = 100;
	static final int MESSAGE_SAVE_SUCCESSFUL = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_connect_layout);
		 String phoneNumber = ClientManager.getInstance()
		 .getConnectPeopleNumberOnlyString();
		 // The placeholder string is skipped, so the field stays empty for typing instead of
		 // holding it.
		 if(!"添加联系人".equals(phoneNumber)){	
			 mEtPerson.setText(phoneNumber);
		 }
		 
		 ClientManager.getInstance().getConnectPeopleNumberOnlyString();
		 
		 mEtPerson.requestFocus();
		 InputMethodManager inputManager =(InputMethodManager)mEtPerson.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		 inputManager.showSoftInput(mEtPerson, 0);
	}


	@Override
	public void process(Message msg) {
		switch (msg.what) {
		case MESSAGE_SAVE_SUCCESSFUL:
			finish();
			break;

		default:
			break;
		}
	}

	public void onFinish() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the superclass; the menu key
		// is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onFinish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v) {
		if (v == mTvBack) {
			onFinish();
		} else if (v == mTvSave) {
			onClickSave();
		}else if(v == mIvAddBtn){
			
			// 组建一个选择联系人的Intent
			Intent i = new Intent();
			// 指定Action为选择的Action
			i.setAction(Intent.ACTION_PICK);
			// 指定目标数据为联系人目录
			i.setData(ContactsContract.Contacts.CONTENT_URI);
			// Request code 100 is matched in onActivityResult, where the picked contact arrives.
			startActivityForResult(i, 100);
		}

	}
	
	

	/**
	 * These hold a picked contact between onActivityResult and onClickSave. Each new pick resets
	 * them first.
	 */
	String phoneNumber = "";
	String phoneUserName = "";
	private void onClickSave() {
		String strEtPerson = mEtPerson.getText().toString();
		// Once a name has been picked, the picked number is saved and the field text (name plus
		// number) is ignored, unless the field was cleared. Otherwise the typed text is the number.
		if(phoneUserName.length()>0 && strEtPerson.length()>0){
		}else{
			phoneNumber = strEtPerson;
		}
		Log.i(TAG, "person number is :"+phoneNumber);
		if(phoneNumber != null && phoneNumber.length() >0){
			// Anything shorter than 11 characters is refused: "12345" shows the error, while an
			// 11-digit number goes on to storeConnectPeople.
			if( phoneNumber.length() < 11){
				MyToast.getToast(this, "您输入的手机号码有误");
			}else{
		    // The store result decides whether the dialog appears; on false nothing is shown and
		    // the activity stays open.
		    boolean isAvailable = ClientManager.getInstance().storeConnectPeople(phoneUserName, phoneNumber);
		     if(isAvailable){
		    	 showClientMessageSend();
		    	 MyToast.getToast(this, phoneNumber+"已经添加为紧急联系人");
		     }
		     
			}
		 }else{
			 // An empty field clears both fields and the stored contact, then finishes after 500
			 // ms through MESSAGE_SAVE_SUCCESSFUL.
			 phoneNumber = "";
			 phoneUserName= "";
			 MyToast.getToast(this, "已经删除了联系人");
			 ClientManager.getInstance().storeConnectPeople(phoneUserName, phoneNumber);
			 mHandler.sendEmptyMessageDelayed(MESSAGE_SAVE_SUCCESSFUL, 500);
		 }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 100 is handled here; every other result goes to the
		// superclass.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 100:
				if (data == null)
					return;
				// 获得联系人Uri
				Uri contactData = data.getData();
				// managedQuery hands the cursor's lifetime to the activity, which is why only the
				// phones cursor is closed below.
				if (contactData != null) {
					// 获得Cursor
					Cursor cursor = managedQuery(contactData, null, null, null,
							null);
					if (cursor.moveToFirst()) {
						// Both fields are reset before reading, so values from an earlier pick do
						// not carry into this one.
						phoneNumber = "";
						phoneUserName = "";
						// 获取联系人是否有电话号码
						String hasPhoneNumber = cursor.getString(cursor.getColumnIndex("has_phone_number"));
						// 获取该联系人的Id方便接下来查询该联系人的联系方式
						String contactId = cursor.getString(cursor.getColumnIndex("_id"));
						// 为1表示有电话号码
						if (hasPhoneNumber.equalsIgnoreCase("1")) {
							hasPhoneNumber = "true";
						} else {
							hasPhoneNumber = "false";
						}

						// Only contacts whose has_phone_number column is "1" are queried for phone
						// rows.
						if (Boolean.parseBoolean(hasPhoneNumber)) {
							Cursor phones = getContentResolver().query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
									null, null);
							
							// Each row can overwrite the previous one, so the last number longer
							// than 10 characters wins, and likewise the last accepted name.
							while (phones.moveToNext()) {

								String phoneNumberTemp = phones.getString(
										phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
								// The title shows each number as it is read, ending with the last
								// row's.
								setTitle(phoneNumberTemp);
								String phoneUserNameTemp = phones.getString(
										phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
								if(phoneNumberTemp.length() > 10){
									phoneNumber = phoneNumberTemp;
									Log.i(TAG, "phoneNumber is :"+phoneNumber);
								}
								// Empty names and names exactly 11 characters long are skipped, so
								// a display name that is itself an 11-digit number is not taken as
								// the name.
								if(phoneUserNameTemp!=null&&phoneUserNameTemp.length()>0&&phoneUserNameTemp.length()!=11){
									phoneUserName = phoneUserNameTemp;
									Log.i(TAG, "phoneUserNameTemp is :"+phoneUserNameTemp.length());
								}
							}

							// 关闭游标
							phones.close();
						}
						// A number longer than 10 characters is shown with the name in front of
						// it. Otherwise a notice replaces the field text.
						if(phoneNumber.length() > 10){
						 mEtPerson.setText(phoneUserName+phoneNumber);
						}else{
							 mEtPerson.setText("该联系人没有手机号码");
						 }
				        
					}
					// Reached for every non-null Uri, whether or not the cursor had a row.
					super.onActivityResult(requestCode, resultCode, data);
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	private void showClientMessageSend() {
		SendMessageDialog dialog = new SendMessageDialog(this);
		dialog.show();
	}

	/**
	 * Confirmation shown after a successful save. Both buttons dismiss it and schedule
	 * MESSAGE_SAVE_SUCCESSFUL after 500 ms, and the OK button first starts location through
	 * ClientManager.
	 */
	private class SendMessageDialog extends Dialog {

		public SendMessageDialog(Context context) {
			this(context, R.style.Dialog2);
		}

		public SendMessageDialog(Context context, int theme) {
			super(context, theme);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_client_send_message,
					null);

			TextView tvOk = (TextView) layout
					.findViewById(R.id.dialog_message_send_ok);
			tvOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(TAG, "发送短信对话框 点击了试一试");
					ClientManager.getInstance().startLocation();// 开始定位

					dismiss();
					mHandler.sendEmptyMessageDelayed(MESSAGE_SAVE_SUCCESSFUL, 500);

				}
			});

			TextView tvCancel = (TextView) layout
					.findViewById(R.id.dialog_message_send_cancel);
			tvCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(TAG, "发送短信对话框 点击了取消");
					dismiss();
					mHandler.sendEmptyMessageDelayed(MESSAGE_SAVE_SUCCESSFUL, 500);
				}
			});

			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The width is half the screen, so on a 1080-pixel-wide display the layout is 540 by
			// 230 pixels.
			final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					dm.widthPixels * 5 / 10, 230);
			layout.setLayoutParams(params);
			setContentView(layout);

		}

		/**
		 * Consuming every touch bypasses Dialog's default handling, which can cancel the dialog on
		 * a touch outside it.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return true;
		}
	}


}
