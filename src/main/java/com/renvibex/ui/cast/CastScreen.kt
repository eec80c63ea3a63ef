/*
 * Renders a person's profile page from the cast data held by a CastViewModel built from the
 * repository and id: a top bar, a circular portrait, labelled biographical facts, a description,
 * and one horizontal movie row per participation category. A layout callback measures the column
 * and stores the result in isWideMode. Recomposition then either stacks the portrait above the
 * facts or places it beside them. Each Participant row tracks which of its cards hold focus and,
 * while any does, takes over the back press. Movie taps pass through to onMovieSelect unchanged.
 */
package com.renvibex.ui.cast

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.renvibex.R
import com.renvibex.dto.MovieDto
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppMovieCard
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppTopBar
import kotlinx.coroutines.launch

/**
 * Nothing is drawn inside the scaffold while model.cast is null; the content appears once it holds
 * a value.
 */
@Composable
fun CastScreen(
    mainRepository: MainRepository,
    castId: Int,
    onMovieSelect: (MovieDto) -> Unit
) {
    val density = LocalDensity.current
    // The factory lambda runs only when no CastViewModel exists yet for the current
    // ViewModelStoreOwner, so castId is captured at that first creation.
    val model = viewModel<CastViewModel> {
        CastViewModel(mainRepository, castId)
    }
    // Starts false, so the first frame always uses the narrow layout; the measured width flips it
    // on a later recomposition.
    var isWideMode by remember { mutableStateOf(false) }
    val cast = model.cast
    AppScaffold { innerPadding ->
        cast?.let { castDto ->
            val scroll = rememberScrollState()
            // The callback converts the column's pixel width to dp through density: 1440 px at
            // density 2.0 gives 720 dp, which switches to wide mode.
            Column(
                modifier = Modifier
                    // Wide layout puts the portrait beside the details once the screen is at least 720dp wide
                    .onGloballyPositioned { isWideMode = with(density) { it.size.width.toDp() } >= 720.dp }
                    .verticalScroll(scroll)
                    .padding(innerPadding),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                AppTopBar(castDto.title, castDto.titleEnglish)
                // Exactly one of the two portrait images is composed, since this one and the one
                // inside the row use opposite conditions on isWideMode.
                if (!isWideMode)
                    AsyncImage(
                        model = castDto.poster,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(vertical = 16.dp)
                            .width(192.dp)
                            .clip(CircleShape)
                            .aspectRatio(1f)
                            .align(Alignment.CenterHorizontally),
                        placeholder = painterResource(R.drawable.ic_avatar_placeholder),
                        error = painterResource(R.drawable.ic_avatar_placeholder),
                        contentScale = ContentScale.Crop
                    )
                Row(
                    modifier = Modifier
                        .padding(top = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // In wide mode the portrait sits at the start of the row, top-aligned with the
                    // facts column, and drops the vertical padding used when it is centred above.
                    if (isWideMode)
                        AsyncImage(
                            model = castDto.poster,
                            contentDescription = null,
                            modifier = Modifier
                                .width(192.dp)
                                .clip(CircleShape)
                                .aspectRatio(1f),
                            placeholder = painterResource(R.drawable.ic_avatar_placeholder),
                            error = painterResource(R.drawable.ic_avatar_placeholder),
                            contentScale = ContentScale.Crop
                        )
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each fact is a label paired with a nullable value; a null or blank value
                        // skips that line entirely, so an empty height yields no line at all.
                        listOf(
                            "Дата рождения" to castDto.dateOfBirth,
                            "Место рождения" to castDto.placeOfBirth,
                            "Рост" to castDto.height
                        ).forEach { (title, desc) ->
                            if (!desc.isNullOrBlank())
                                Text("$title: $desc", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.labelMedium)
                        }
                        // The description is shown only when it is non-null and not blank, with
                        // default text styling instead of the labelMedium used for the facts.
                        castDto.description?.let { if (it.isNotBlank()) Text(it) }
                    }
                }
                // The seven categories always render in this fixed order; any category whose movie
                // list is empty produces nothing, because Participant checks for that.
                listOf(
                    "Продюсер" to castDto.participationProducer,
                    "Режиссер" to castDto.participationDirector,
                    "Сценарист" to castDto.participationScreenwriter,
                    "Оператор" to castDto.participationOperator,
                    "Композитор" to castDto.participationComposer,
                    "Актёр" to castDto.participationActor,
                    "Дублёр ролей" to castDto.participationRoleDuplicator
                ).forEach {
                    Participant(it.first, it.second, onMovieSelect)
                }
            }
        }
    }
}

@Composable
private fun Participant(title: String, list: List<MovieDto>, onMovieSelect: (MovieDto) -> Unit) {
    // For an empty list no title is drawn and no row state is remembered.
    if (list.isNotEmpty()) {
        Text(title, modifier = Modifier.padding(vertical = 16.dp))
        val state = rememberLazyListState()
        val requester = remember { FocusRequester() }
        // Holds the indices of the cards in this row that currently report focus; adding an index
        // twice leaves a single entry.
        val focuses = remember { mutableStateSetOf<Int>() }
        val scope = rememberCoroutineScope()
        LazyRow(
            state = state,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Items are keyed by position, so the same movie appearing twice in a list does not
            // create a duplicate key.
            itemsIndexed(list, key = { index, _ -> index }) { index, item ->
                AppMovieCard(
                    index = index,
                    movieDto = item,
                    onSelected = { onMovieSelect(item) },
                    firstItemFocusRequester = requester,
                    onFocusChanged = { if (it) focuses += index else focuses -= index },
                    modifier = Modifier
                        .width(192.dp)
                )
            }
        }

        // While a card in this row has focus, back scrolls to the first card and focuses it
        BackHandler(focuses.isNotEmpty()) {
            scope.launch {
                // Scrolling comes first so that the first card is composed and can receive the
                // focus request that follows, since a lazy row composes only the items near the
                // visible area.
                state.animateScrollToItem(0)
                requester.requestFocus()
            }
        }
    }
}
