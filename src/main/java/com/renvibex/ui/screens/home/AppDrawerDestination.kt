/*
 * Plain integer IDs for the side-menu sections; every value is distinct, running 1 to 5 and then
 * 10 for About.
 */
package com.renvibex.ui.screens.home

// Идентификаторы разделов бокового меню.
const val APP_DRAWER_DESTINATION_PROFILE = 1
const val APP_DRAWER_DESTINATION_HISTORY = 2
const val APP_DRAWER_DESTINATION_SUBSCRIPTIONS = 3
const val APP_DRAWER_DESTINATION_FAVORITES = 4
const val APP_DRAWER_DESTINATION_DOWNLOADS = 5
const val APP_DRAWER_DESTINATION_ABOUT = 10
