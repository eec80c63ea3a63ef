// Run first on every page of the web player (PlayerWebViewClient): the object the app's commands
// call, with the page's video.
window._MDB_app_injected_API = window._MDB_app_injected_API || {
  video: function () { return document.querySelector('video'); }
};
