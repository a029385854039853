/*
 * Prints the main screen's state rather than asserting anything. For each of the four mode cells
 * it reads the name, treats any select icon other than choice as selected, and treats a listen
 * icon of pause as playing. It then appends the emergency contact label.
 */
package com.pelneren.girlsprotection;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the app's main screen as it shows 1.2 s after MainActivity opens, printed. Run it with
 * `mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Host.start();
		MainActivity main = Host.main().get();
		StringBuilder out = new StringBuilder("防狼警报 主界面\n");
		for (int i = 0; i < 4; i++) {
			View cell = Host.cell(main, i);
			boolean selected = Host.shown(cell, R.id.btn_model_cell_select) != R.drawable.choice;
			boolean playing = Host.shown(cell, R.id.btn_model_cell_listen) == R.drawable.pause;
			out.append("  模式").append(i + 1).append(": ").append(Host.text(cell, R.id.tv_model_cell_name))
					.append(selected ? "  [已选中]" : "").append(playing ? "  [报警中]" : "").append('\n');
		}
		out.append("  紧急联系人: ").append(Host.text(main.findViewById(R.id.main_add_connect), R.id.main_tv_connect_people));
		System.out.println(out);
	}
}
