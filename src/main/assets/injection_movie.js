// Run after injection_common.js on movie pages (PlayerWebViewClient): the player's state (PlayerData,
// snake_case keys), its commands and its menu. The movie is the page's /embed/movie/<id>, the
// episode its season and episode parameters; previous and next step the episode.
(function (api) {
  function query() { return new URLSearchParams(location.search); }
  function step(by) {
    var q = query();
    q.set('episode', String(parseInt(q.get('episode'), 10) + by));
    location.search = q.toString();
  }
  api.fetchData = function () {
    var v = api.video(), q = query(), id = /^\/embed\/movie\/(\d+)\/?$/.exec(location.pathname);
    var episode = parseInt(q.get('episode'), 10);
    return {
      collapse_id: id && id[1], season: q.get('season'), episode: q.get('episode'), title: document.title,
      paused: !v || v.paused, current_time: v ? v.currentTime : 0, duration: v && v.duration || 0,
      show_previous: episode > 1, show_next: episode > 0
    };
  };
  api.playPause = function () { var v = api.video(); if (v) v.paused ? v.play() : v.pause(); };
  api.rewind = function (seconds) { var v = api.video(); if (v) v.currentTime += seconds; };
  api.setCurrentTime = function (seconds) { var v = api.video(); if (v) v.currentTime = seconds; };
  api.playPrevious = function () { step(-1); };
  api.playNext = function () { step(1); };
  api.getMenu = function () { return []; };
  api.processMenuItem = function (id) {};
})(window._MDB_app_injected_API);
