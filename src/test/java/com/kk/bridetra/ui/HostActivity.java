package com.kk.bridetra.ui;

/** A plain screen of the app's base kind, to hold the task tab and the treasure box in tests. */
public class HostActivity extends KanWanBaseActivity {
}
