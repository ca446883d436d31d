package com.belbeza.mobile.ecosites;

import com.belbeza.lucid.mobile.LucidPlayer;

/**
 * Application wrapper
 */
public class App extends LucidPlayer {}
