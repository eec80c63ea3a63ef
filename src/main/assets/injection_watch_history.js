// Reports the season and episode the embedded player page plays (its URL's season and episode
// parameters) to the app through the MDBTV bridge, once a second; the app keeps each change.
(function () {
  if (window.__mdbWatchHistory) return;
  window.__mdbWatchHistory = true;
  function report() {
    var query = new URLSearchParams(location.search);
    var season = query.get('season'), episode = query.get('episode');
    if (season !== null && episode !== null) MDBTV.recordEpisode(season, episode);
  }
  report();
  setInterval(report, 1000);
})();
