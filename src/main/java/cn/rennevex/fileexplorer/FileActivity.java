/*
 * Fills the screen with a NavigationController and, when the "cn.rennevex.fileexplorer" extra is
 * "FileManageView", pushes a FileManageView onto it. The "isSelectMode" extra chooses its mode. A
 * callback stored with SetFileCallback before launch is taken by ShowFileManageView, and the
 * static slot is cleared at once, so each stored callback serves one launch. The newest instance
 * stays reachable through Instance() until it is destroyed.
 */
package cn.rennevex.fileexplorer;

import android.content.Intent;
import android.os.Bundle;

import cn.rennevex.BasicActivity;
import cn.rennevex.control.NavigationController;
import cn.rennevex.view.FileManageView;

public class FileActivity extends BasicActivity {
	private NavigationController m_Controller;

	private static FileManageView.IFileSelected g_FileSelected = null;

	private static FileActivity g_Instance = null;

	public static FileActivity Instance() {
		return g_Instance;
	}

	public static void SetFileCallback(FileManageView.IFileSelected FileSelected) {
		g_FileSelected = FileSelected;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if no newer instance has replaced it in onCreate.
		if (g_Instance == this) {
			g_Instance = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		g_Instance = this;

		m_Controller = new NavigationController(this);
		setContentView(m_Controller);
		Intent intent = getIntent();
		String content = intent.getStringExtra("cn.rennevex.fileexplorer");
		if (content.equals("FileManageView"))
			ShowFileManageView();
	}

	private void ShowFileManageView() {
		FileManageView.IFileSelected fileSelected = g_FileSelected;
		g_FileSelected = null;
		boolean selectMode = getIntent().getBooleanExtra("isSelectMode", false);
		FileManageView fv = new FileManageView(m_Controller, selectMode, true);
		fv.SetCallback(fileSelected);
		m_Controller.Push(fv, "个人文件");
	}
}
