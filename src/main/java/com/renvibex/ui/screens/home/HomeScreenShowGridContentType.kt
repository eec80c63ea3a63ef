package com.renvibex.ui.screens.home

class HomeScreenShowGridContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Every index gets null, so all cells share one content type. An out-of-range index still
     * throws.
     */
    override fun invoke(index: Int): Any? {
        // Тип содержимого не задан, элемент только запрашивается
        items[index]
        return null
    }
}
