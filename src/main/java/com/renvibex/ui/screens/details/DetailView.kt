/*
 * Renders the body of a movie detail screen in Compose: a poster, a row of ratings and tags,
 * metadata lines and the description, then horizontal lists of actors, dubbing actors, crew and
 * sequels. DetailView emits these as sibling children, so the caller's container decides how they
 * stack. The wideLayout flag switches between a poster placed beside left-aligned text and a
 * poster placed above centred text. RatingText, TagView and ViewCast are the reused pieces inside
 * those rows. Taps on people pass their id to onCastSelect, and the app's own rating button opens
 * RateDialog, whose result goes to viewModel.rateMovie.
 */
package com.renvibex.ui.screens.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.renvibex.R
import com.renvibex.dto.CastBaseDto
import com.renvibex.dto.MovieDto
import com.renvibex.dto.RatingDto
import com.renvibex.dto.SequelDto
import com.renvibex.ui.components.AppButtonSecondary
import com.renvibex.ui.components.MoviePoster

/**
 * Builds every section from movieDto on each recomposition and skips a section whenever its source
 * is empty or null. The only local state is the dialog flag; the app's own rating is read from
 * viewModel.mdbRating and viewModel.mdbVotes.
 */
@Composable
fun DetailView(
    viewModel: DetailsViewModel,
    wideLayout: Boolean,
    movieDto: MovieDto,
    onOpenSequel: (SequelDto) -> Unit,
    onCastSelect: (Int) -> Unit
) {
    // Plain remember is used here, so an open dialog is not restored after the activity is
    // recreated, unlike ViewCast's rememberSaveable focus flag.
    var showRateDialog by remember { mutableStateOf(false) }
    // In the narrow layout the poster sits above everything in a fixed 240dp box. In the wide
    // layout it moves into the Row below instead.
    if (!wideLayout) {
        Box(
            Modifier.width(240.dp),
        ) {
            MoviePoster(movieDto)
        }
    }
    Row(
        modifier = Modifier.padding(top = if (wideLayout) 0.dp else 12.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        if (wideLayout) {
            // With the poster at weight 1 and the text column at weight 4, the poster gets one
            // fifth of the width left after the 16dp spacing. For example, an 816dp row leaves
            // 800dp, which splits into 160dp for the poster and 640dp for the column.
            MoviePoster(movieDto, Modifier.weight(1f))
        }
        Column(
            modifier = Modifier.weight(4f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = if (wideLayout) Alignment.Start else Alignment.CenterHorizontally
        ) {
            // Only sources with a non-null rating are kept, in the fixed order Kinopoisk, TMDB,
            // IMDb. A kept entry may still have null votes, in which case RatingText omits the
            // votes line.
            val ratings = listOf(
                RatingDto(
                    R.drawable.ic_kinopoisk, movieDto.ratingKinopoisk, movieDto.votesKinopoisk
                ),
                RatingDto(
                    R.drawable.ic_tmdb, movieDto.ratingTmdb, movieDto.votesTmdb
                ),
                RatingDto(
                    R.drawable.ic_imdb, movieDto.ratingImdb, movieDto.votesImdb

                )
            ).filter { it.rating != null }
            // Tags are added in a fixed order, and the age label comes last only when it is
            // non-null. With finished and lgbt set and age "18+", the list is ["Завершен", "ЛГБТ",
            // "18+"].
            val tags = mutableListOf<String>().apply {
                if (movieDto.finished) add("Завершен")
                if (movieDto.canceled) add("Отменен")
                if (movieDto.lgbt) add("ЛГБТ")
                if (movieDto.adver) add("Встроенная реклама")
                movieDto.age?.let { add(it) }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = if (wideLayout) Arrangement.Start else Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    modifier = Modifier.padding(top = if (wideLayout) 0.dp else 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This is the app's own rating, shown first. It shows "—" until the view model
                    // has a value, and a tap sets showRateDialog, which is read at the end of
                    // DetailView.
                    AppButtonSecondary(
                        onClick = {
                            showRateDialog = true
                        },
                        contentPadding = PaddingValues(
                            horizontal = 0.dp,
                            vertical = 8.dp
                        )
                    ) {
                        // The 24dp end padding is passed to RatingText's text column, not its row,
                        // so it widens the space after the numbers inside the button.
                        RatingText(
                            RatingDto(
                                R.drawable.ic_launcher_foreground,
                                viewModel.mdbRating.value ?: "—",
                                viewModel.mdbVotes.value
                            ), modifier = Modifier.padding(end = 24.dp)
                        )
                    }
                    for (rating in ratings) {
                        RatingText(rating)
                    }
                }
                // In the wide layout the weighted spacer takes all leftover width, which pushes
                // the tags to the right end of the rating row. In the narrow layout the tags get
                // their own centred row instead.
                if (wideLayout) {
                    Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
                    for ((i, tag) in tags.withIndex()) {
                        TagView(tag, Modifier)
                        // Gaps go only between tags, so three tags get two 12dp spacers and a
                        // single tag gets none.
                        if (i < tags.size - 1) {
                            Spacer(modifier = Modifier.width(12.dp))
                        }
                    }
                }
            }
            if (!wideLayout && tags.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    for (tag in tags) {
                        TagView(tag, Modifier.padding(horizontal = 8.dp))
                    }
                }
            }
            // listOfNotNull drops missing year, country or genres. Each remaining part has weight
            // 1, so the parts share the row equally around the unweighted separators.
            val parts = listOfNotNull(movieDto.year, movieDto.country, movieDto.genres)
            if (parts.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = if (wideLayout) Arrangement.Start else Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    for ((i, part) in parts.withIndex()) {
                        Text(
                            modifier = Modifier.weight(1f),
                            text = part,
                            color = MaterialTheme.colorScheme.onBackground,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelMedium
                        )
                        // A "|" separator is drawn only between parts. Three parts give two
                        // separators, and one part gives none.
                        if (i < parts.size - 1) {
                            Text(
                                modifier = Modifier
                                    .padding(horizontal = 8.dp)
                                    .alpha(0.25f),
                                text = "|",
                                color = MaterialTheme.colorScheme.onBackground,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.labelMedium
                            )
                        }
                    }
                }
            }
            movieDto.duration?.let { duration ->
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = "Продолжительность: $duration",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            if (movieDto.premiereWorld.isNotEmpty()) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = "Премьера в мире: ${movieDto.premiereWorld}",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            if (movieDto.premiereRussia.isNotEmpty()) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = "Премьера в РФ: ${movieDto.premiereRussia}",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            // A next-episode value that is empty or the literal string "false" is hidden.
            if (movieDto.nextEpisode.isNotEmpty() && movieDto.nextEpisode != "false") {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = "Следующий эпизод: ${movieDto.nextEpisode}",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            if (movieDto.description.isNotEmpty()) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = movieDto.description,
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
    // The sections from here down sit outside the poster/text Row, so they span the full width in
    // both layouts.
    if (movieDto.actors.isNotEmpty()) {
        Text(
            modifier = Modifier
                .padding(top = 24.dp)
                .fillMaxWidth(),
            text = "Актеры",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium
        )
        LazyRow(
            modifier = Modifier
                .padding(top = 12.dp)
                .fillMaxWidth()
        ) {
            // Each actor card reports its id through onCastSelect; actors get no role caption.
            items(movieDto.actors) { actor ->
                ViewCast(actor, onCastSelect)
            }
        }
    }
    if (movieDto.actorsDubbing.isNotEmpty()) {
        Text(
            modifier = Modifier
                .padding(top = 24.dp)
                .fillMaxWidth(),
            text = "Актеры дубляжа",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium
        )
        LazyRow(
            modifier = Modifier
                .padding(top = 12.dp)
                .fillMaxWidth()
        ) {
            items(movieDto.actorsDubbing) { actor ->
                ViewCast(actor, onCastSelect)
            }
        }
    }
    // Crew entries are collected role by role in the order below, so one person listed under
    // several roles yields one pair per role.
    val crew = mutableListOf<Pair<String, CastBaseDto>>()
    for ((name, list) in listOf(
        "Продюсер" to movieDto.producer,
        "Режиссёр" to movieDto.directors,
        "Сценарист" to movieDto.scenario,
        "Оператор" to movieDto.operator,
        "Композитор" to movieDto.composer
    )) {
        for (p in list) {
            crew.add(name to p)
        }
    }
    if (crew.isNotEmpty()) {
        Text(
            modifier = Modifier
                .padding(top = 24.dp)
                .fillMaxWidth(),
            text = "Съемочная группа",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium
        )
        LazyRow(
            modifier = Modifier
                .padding(top = 12.dp)
                .fillMaxWidth()
        ) {
            // distinctBy keeps the first pair for each CastBaseDto that compares equal. An equal
            // person listed as both producer and director therefore shows only "Продюсер", because
            // producers are collected first.
            items(crew.distinctBy { it.second }) { (role, person) ->
                ViewCast(person, onCastSelect, role)
            }
        }
    }
    if (movieDto.sequels.isNotEmpty()) {
        Text(
            modifier = Modifier
                .padding(top = 24.dp)
                .fillMaxWidth(),
            text = "Сиквелы, приквелы и ремейки",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium
        )
        LazyRow(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth()
        ) {
            // Each sequel card is 240dp wide with a 12dp gap after it, and a tap hands the
            // SequelDto to onOpenSequel.
            items(movieDto.sequels) { item ->
                ViewSequel(Modifier.padding(end = 12.dp).width(240.dp), item, onOpenSequel)
            }
        }
    }
    Spacer(modifier = Modifier.height(12.dp))
    // The callback closes the dialog before anything else. A null result means no rating was
    // chosen, and only a non-null value reaches viewModel.rateMovie.
    if (showRateDialog) {
        RateDialog {
            showRateDialog = false
            if (it != null) {
                viewModel.rateMovie(it)
            }
        }
    }
}

/**
 * Shows an icon beside a rating and an optional "/votes" line. The caller's modifier applies to
 * the text column, not the whole row. A null rating renders as an empty line, and null votes drop
 * the second line.
 */
@Composable
fun RatingText(ratingDto: RatingDto, modifier: Modifier = Modifier) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is fixed at 32dp and has an empty content description.
        Image(
            painter = painterResource(ratingDto.resInt),
            contentDescription = "",
            modifier = Modifier.size(32.dp)
        )
        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val rating = ratingDto.rating ?: ""
            Text(
                text = rating,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodySmall
            )
            ratingDto.votes?.let {
                Text(
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .alpha(0.75f),
                    text = "/$it",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * Draws a text chip with a 2dp onBackground border. The alpha is chained onto the caller's
 * modifier, so the border, background and text are all drawn at half opacity.
 */
@Composable
fun TagView(text: String, modifier: Modifier) {
    Card(
        modifier = modifier.alpha(0.5f),
        shape = MaterialTheme.shapes.small,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.background,
            contentColor = MaterialTheme.colorScheme.onBackground
        ),
        border = BorderStroke(2.dp, MaterialTheme.colorScheme.onBackground)
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            text = text,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

/**
 * Draws a 120dp-wide card with a circular photo, the name and an optional caption, and a click
 * sends item.id to onCastSelect. The focus flag is kept with rememberSaveable per card and drives
 * a 2dp onPrimary border that appears only while the card or a child holds focus.
 */
@Composable
fun ViewCast(item: CastBaseDto, onCastSelect: (Int) -> Unit, desc: String? = null) {
    val focused = rememberSaveable { mutableStateOf(false) }
    val cardColors = CardDefaults.cardColors(
        containerColor = MaterialTheme.colorScheme.background,
        contentColor = MaterialTheme.colorScheme.onBackground
    )
    val border = if (focused.value) BorderStroke(2.dp, MaterialTheme.colorScheme.onPrimary)
    else null
    Card(
        modifier = Modifier
            .width(120.dp)
            .onFocusChanged { focused.value = it.hasFocus },
        onClick = { onCastSelect(item.id) },
        shape = MaterialTheme.shapes.medium,
        colors = cardColors,
        border = border
    ) {
        Column(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.Start
        ) {
            // The image is cropped into a full-width square and clipped to a circle. The same
            // placeholder drawable shows while loading and when the load fails.
            AsyncImage(
                model = item.poster,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(CircleShape)
                    .aspectRatio(1f),
                placeholder = painterResource(R.drawable.ic_avatar_placeholder),
                error = painterResource(R.drawable.ic_avatar_placeholder),
                contentScale = ContentScale.Crop
            )
            Text(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth(),
                text = item.name,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center
            )
            // Only crew cards pass a caption, which holds the role name drawn at half opacity
            // under the person's name.
            desc?.let {
                Text(
                    modifier = Modifier
                        .alpha(0.5f)
                        .padding(top = 8.dp)
                        .fillMaxWidth(),
                    text = it,
                    style = MaterialTheme.typography.labelMedium,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
