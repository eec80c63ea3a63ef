/*
 * Holds the home screen's state: the selected tab, filter inputs, the shown movie list, load
 * errors and the update-check result, all kept in Compose state or a StateFlow for the UI to
 * observe. On construction it subscribes to the repository's result flow, sends the first request,
 * starts the update check and hides the app splash screen after a delay. Requests are sent with
 * filter parameters built from the current state. Results arrive later through the repository flow
 * and are appended only when their category matches the selected tab. A refresh therefore clears
 * the list before sending a new request.
 */
package com.renvibex.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.dto.Category
import com.renvibex.dto.HistoryDto
import com.renvibex.dto.MovieDto
import com.renvibex.dto.UpdateCheckResult
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(
    private val appViewModel: AppViewModel,
    private val mainRepository: MainRepository,
    applicationContext: Context
) : ViewModel() {
    val preferences = Preferences(applicationContext)

    val categories = listOf(
        Category.ALL,
        Category.MOVIES,
        Category.SERIES,
        Category.TOONS,
        Category.ANIME,
        Category.TV_SHOW,
        Category.DOCUMENTARY,
        Category.ADULT
    )

    val countries = arrayOf(
        "США", "Албания", "Аргентина", "Австралия", "Австрия", "Бангладеш", "Бельгия", "Босния и Герцеговина", "Бразилия", "Болгария",
        "Камбоджа", "Канада", "Чили", "Китай", "Колумбия", "Хорватия", "Дания", "Доминикана", "Египет", "Эстония",
        "Финляндия", "Франция", "Грузия", "Германия", "Греция", "Гонконг", "Венгрия", "Исландия", "Индия", "Индонезия",
        "Ирландия", "Израиль", "Италия", "Япония", "Казахстан", "Косово", "Ливан", "Люксембург", "Малайзия", "Мальта",
        "Мексика", "Монако", "Монголия", "Марокко", "Нидерланды", "Новая Зеландия", "Норвегия", "Северная Македония", "Польша", "Португалия",
        "Катар", "Румыния", "Россия", "Сербия", "Словакия", "Словения", "ЮАР", "Корея Южная", "Испания", "Швеция",
        "Швейцария", "Тайвань", "Таиланд", "Тунис", "Турция", "ОАЭ", "Украина", "Великобритания", "Вьетнам", "Йемен"
    )

    val genres = arrayOf(
        "Боевик", "Приключения", "Комедия", "Криминал", "Детектив", "Драма", "Семейный", "Фэнтези", "История", "Ужасы",
        "Мелодрама", "Фантастика", "Триллер", "Военный", "Вестерн"
    )

    /**
     * Filled only by the flow collector in init; emptied by refreshAllTabs.
     */
    val currentMoviesList = mutableStateListOf<MovieDto>()

    val errors = mutableStateListOf<String>()

    val search = mutableStateOf("")
    val minYear = mutableStateOf("")
    val maxYear = mutableStateOf("")

    /**
     * One flag per entry of countries, matched by index; checkedToString depends on the two having
     * the same length.
     */
    val checkedCountries = mutableStateOf(BooleanArray(countries.size))
    val checkedGenres = mutableStateOf(BooleanArray(genres.size))
    /**
     * Starts from saved preferences, and clearFilter resets it to the same values.
     */
    val minRating = mutableStateOf(preferences.minRatingString)
    val hideTelesync = mutableStateOf(preferences.hideTelesync)
    val hideFunDubbing = mutableStateOf(preferences.hideFunDubbing)
    val hideNSFW = mutableStateOf(preferences.hideNSFW)

    val selectedTabIndex = MutableStateFlow(0)
    val updateCheckResult = mutableStateOf<UpdateCheckResult?>(null)

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // Each emission pairs a category with a list of results, or with null on failure. The
            // state is changed on the Main dispatcher because the snapshot state read by the UI
            // lives there.
            mainRepository.flow.collect { (category, result) ->
                withContext(Dispatchers.Main) {
                    if (result == null) {
                        errors.add("Произошла ошибка при загрузке")
                        return@withContext
                    }
                    // Results for any other category are dropped, so a late response for a tab the
                    // user has left does not mix into the current list.
                    if (category == categories[selectedTabIndex.value])
                        currentMoviesList.addAll(result)
                }
            }
        }
        // Requests tab 0, which is Category.ALL, using the default filters.
        refreshAllTabs()

        viewModelScope.launch(Dispatchers.IO) {
            mainRepository.checkUpdate().collect {
                withContext(Dispatchers.Main) {
                    updateCheckResult.value = it
                }
            }
        }

        // Hides the splash screen after 2500 ms, whether or not the first load has finished.
        viewModelScope.launch {
            delay(2500)
            appViewModel.showSplashScreen.value = false
        }
    }

    /**
     * Sends the same parameters as refreshAllTabs but keeps the list, so the next page is appended
     * to it. A negative preferences.minYear sends no yearExcluded; a value of 2000 is sent as
     * "2000". minQuality is "TS" only when hideTelesync is set.
     */
    fun requestNextPage() {
        mainRepository.requestNextPage(
            viewModelScope,
            category = categories[selectedTabIndex.value],
            search = search.value,
            yearMin = minYear.value,
            yearMax = maxYear.value,
            yearExcluded = if (preferences.minYear >= 0) preferences.minYear.toString() else null,
            countries = checkedToString(countries, checkedCountries),
            genres = checkedToString(genres, checkedGenres),
            minRating = minRating.value,
            minQuality = if (hideTelesync.value) "TS" else null,
            originalAudio = hideFunDubbing.value,
            childContent = hideNSFW.value
        )
    }

    fun refreshAllTabs(updateSearchHistory: Boolean = false) {
        // Clearing first means the new query's results are not appended after the old ones.
        currentMoviesList.clear()
        val category = categories[selectedTabIndex.value]
        mainRepository.request(
            viewModelScope,
            category = category,
            search = search.value,
            yearMin = minYear.value,
            yearMax = maxYear.value,
            yearExcluded = if (preferences.minYear >= 0) preferences.minYear.toString() else null,
            countries = checkedToString(countries, checkedCountries),
            genres = checkedToString(genres, checkedGenres),
            minRating = minRating.value,
            minQuality = if (hideTelesync.value) "TS" else null,
            originalAudio = hideFunDubbing.value,
            childContent = hideNSFW.value
        )
        // The query is saved to history only when the caller asks for it and the search text is
        // not blank.
        if (updateSearchHistory && search.value.isNotBlank()) {
            mainRepository.addSearchHistory(viewModelScope, search.value)
        }
    }

    fun setCurrentTab(index: Int) {
        // Choosing the tab that is already selected does nothing, so the list is not cleared and
        // loaded again.
        if (selectedTabIndex.value == index)
            return
        selectedTabIndex.value = index
        refreshAllTabs()
    }

    // Comma-separated checked items, or null when nothing is checked
    private fun checkedToString(
        items: Array<String>,
        checkedItems: MutableState<BooleanArray>
    ): String? {
        // With items [a, b, c] and flags [true, false, true], the result is "a,c".
        var selectedCountriesText: String? = null
        items.onEachIndexed { index, item ->
            if (checkedItems.value[index]) {
                if (selectedCountriesText == null)
                    selectedCountriesText = item
                else
                    selectedCountriesText += ",$item"
            }
        }
        return selectedCountriesText
    }

    fun getSearchHistory(limit: Int): Flow<List<HistoryDto>> {
        return mainRepository.getSearchHistory(limit)
    }

    fun clearSearchHistory() {
        mainRepository.clearSearchHistory(viewModelScope)
    }

    fun clearFilter() {
        minYear.value = ""
        maxYear.value = ""
        // Each array is replaced with a new one instead of being changed in place, because
        // mutableStateOf notices only a new value being assigned.
        checkedCountries.value =
            BooleanArray(checkedCountries.value.size) { _ -> false }
        checkedGenres.value =
            BooleanArray(checkedGenres.value.size) { _ -> false }
        // Resets to the preference defaults rather than to fixed values; the search text is kept
        // as it is.
        minRating.value = preferences.minRatingString
        hideTelesync.value = preferences.hideTelesync
        hideFunDubbing.value = preferences.hideFunDubbing
        hideNSFW.value = preferences.hideNSFW

        refreshAllTabs()
    }
}
