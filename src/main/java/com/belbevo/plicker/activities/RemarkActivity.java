package com.belbevo.plicker.activities;

/**
 * Screen opened from the dashboard; its title is its manifest label.
 */
public class RemarkActivity extends BaseActivity {
}
