/*
 * Defines a closed set of side-menu entries, each pairing a display label with a drawable resource
 * ID; because the class is sealed, a when over MenuItem can cover every entry without an else
 * branch.
 */
package com.renvibex.ui.screens.home

import androidx.annotation.DrawableRes
import com.renvibex.R

// Пункты бокового меню: подпись и иконка.
internal sealed class MenuItem(val label: String, @param:DrawableRes val icon: Int) {
    /**
     * Each entry is a data object with one shared instance.
     */
    data object MenuProfile : MenuItem(
        label = "Настройки",
        icon = R.drawable.ic_menu_profile
    )

    data object MenuHistory : MenuItem(
        label = "История",
        icon = R.drawable.ic_menu_history
    )

    data object MenuSubscriptions : MenuItem(
        label = "Подписки",
        icon = R.drawable.ic_menu_subscriptions
    )

    data object MenuFavorites : MenuItem(
        label = "Закладки",
        icon = R.drawable.ic_menu_favorites
    )

    data object MenuDownloads : MenuItem(
        label = "Загрузки",
        icon = R.drawable.ic_menu_favorites
    )

    /**
     * Labels are literal Russian strings, not string resources.
     */
    data object MenuAbout : MenuItem(
        label = "О приложении",
        icon = R.drawable.ic_menu_about
    )
}
