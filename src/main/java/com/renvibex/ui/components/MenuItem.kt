/*
 * Defines a fixed set of menu entries, each a singleton pairing a display label with a drawable
 * resource id. Because the class is sealed, the set is closed, so a when over MenuItem can be
 * exhaustive without an else branch.
 */
package com.renvibex.ui.components

import com.renvibex.R

/**
 * icon holds an R.drawable resource id rather than a drawable, so it must be resolved through
 * resources before display.
 */
internal sealed class MenuItem(val label: String, val icon: Int) {
    data object MenuMovies : MenuItem("Видео", R.drawable.ic_video)

    data object MenuTvChannels : MenuItem("ТВ-Каналы", R.drawable.ic_tv)

    data object MenuPlaylist : MenuItem("Плейлист", R.drawable.ic_playlist)

    data object MenuFavorites : MenuItem("Закладки", R.drawable.ic_menu_favorites)

    data object MenuHistory : MenuItem("История", R.drawable.ic_menu_history)

    data object MenuCollections : MenuItem("Коллекции", R.drawable.ic_collections)


    data object MenuSubscriptions : MenuItem("Подписки", R.drawable.ic_menu_subscriptions)

    data object MenuDownloads : MenuItem("Загрузки", R.drawable.ic_downloads)

    data object MenuPremium : MenuItem("Убрать рекламу", R.drawable.ic_premium)

    data object MenuProfile : MenuItem("Настройки", R.drawable.ic_settings)

    data object MenuAbout : MenuItem("О приложении", R.drawable.ic_menu_about)

    data object MenuFaq : MenuItem("Ответы на вопросы", R.drawable.ic_faq)
}
