package com.belbevo.plicker.activities;

/**
 * Screen opened by the visitor notification (extras ID, NAME, IMAGE, ORG); its title is its manifest label.
 */
public class VisitorMeetingActivity extends BaseActivity {
}
