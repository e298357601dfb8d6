package com.sytelio.activity;

/** The tutorial that MainActivity opens on first launch: the help pages, whose "don't show again" ends it. */
public class TutorialActivity extends HelpActivity {
}
