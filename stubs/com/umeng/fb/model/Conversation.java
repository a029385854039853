// Stand-in for the Umeng feedback SDK's Conversation. The feedback "service" is two UTF-8 text files in the
// app's files dir, one reply a line (backslash, CR and LF escaped as \\, \r, \n): sync appends the unsent user
// replies to USER_REPLY_FILE and reads developer replies from DEV_REPLY_FILE.
package com.umeng.fb.model;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private static final String TAG = "Conversation";
	public static final String USER_REPLY_FILE = "umeng_fb_user_replies.txt";
	public static final String DEV_REPLY_FILE = "umeng_fb_dev_replies.txt";

	private final Context mContext;
	private final List<Reply> mReplies = new ArrayList<Reply>();

	public interface SyncListener {
		void onSendUserReply(List<Reply> replyList);

		void onReceiveDevReply(List<DevReply> replyList);
	}

	public Conversation(Context context) {
		mContext = context;
	}

	public void addUserReply(String content) {
		mReplies.add(new Reply(content));
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		List<Reply> unsent = new ArrayList<Reply>();
		for (Reply reply : mReplies) {
			if (!reply.mSent) {
				unsent.add(reply);
			}
		}
		if (!unsent.isEmpty()) {
			try {
				Writer writer = new OutputStreamWriter(new FileOutputStream(
						new File(mContext.getFilesDir(), USER_REPLY_FILE), true), "UTF-8");
				try {
					for (Reply reply : unsent) {
						writer.write(escape(reply.getContent()) + "\n");
					}
				} finally {
					writer.close();
				}
				for (Reply reply : unsent) {
					reply.mSent = true;
					sent.add(reply);
				}
			} catch (IOException e) {
				Log.i(TAG, "反馈发送失败:" + e);
			}
		}
		// Every sync reads the whole developer file from its start, so replies already returned by
		// an earlier sync come back again, whereas the Umeng SDK passes on only the developer
		// replies received since the last sync.
		List<DevReply> devReplies = new ArrayList<DevReply>();
		File devFile = new File(mContext.getFilesDir(), DEV_REPLY_FILE);
		if (devFile.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(devFile), "UTF-8"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.length() > 0) {
							devReplies.add(new DevReply(unescape(line)));
						}
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				Log.i(TAG, "读取开发者回复失败:" + e);
			}
		}
		if (listener != null) {
			listener.onSendUserReply(sent);
			listener.onReceiveDevReply(devReplies);
		}
	}

	private static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
	}

	private static String unescape(String line) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\\' && i + 1 < line.length()) {
				char next = line.charAt(++i);
				sb.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
