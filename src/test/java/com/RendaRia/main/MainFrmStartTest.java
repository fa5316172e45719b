package com.RendaRia.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

public class MainFrmStartTest extends AppTestBase {

	@Test
	public void startsOnNewsWithFiveToolButtons() {
		MainFrm main = startMain(new Intent());
		assertEquals("НОВОСТИ", ((TextView) main.findViewById(R.id.headerText)).getText().toString());
		GridView toolBar = main.findViewById(R.id.toolBar);
		assertEquals(5, toolBar.getChildCount());
		assertEquals("НАСТРОЙКИ", ((TextView) toolBar.getChildAt(4).findViewById(R.id.toolLabel)).getText().toString());
	}
}
