package com.altero.pugpig.products.settings;

/**
 * The account menu under its older name.
 */
public class AccountActivity extends AccountViewController {
}
