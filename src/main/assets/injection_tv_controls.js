// TV remote controls for the embedded player page (EmbeddedVideoScreen, bridge MDBTV): the arrow
// and OK keys show the video's controls, seek 20 s and play or pause; the app's Back hides them;
// the page's picture-in-picture goes to the app's.
(function () {
  if (window.__mdbTvCommand) return;
  var shown = false;
  function video() { return document.querySelector('video'); }
  function show(value) {
    var v = video();
    if (v) v.controls = value;
    if (shown !== value) MDBTV.setControlsActive(value);
    shown = value;
  }
  window.__mdbTvCommand = function (command) {
    if (command === 'back') show(false);
  };
  window.__mdbTvViewportChanged = function (inPip) {
    if (inPip) show(false);
  };
  document.addEventListener('keydown', function (e) {
    var v = video();
    if (!v) return;
    if (e.key === 'ArrowLeft') v.currentTime -= 20;
    else if (e.key === 'ArrowRight') v.currentTime += 20;
    else if (e.key === 'Enter' || e.key === ' ') { if (shown) v.paused ? v.play() : v.pause(); }
    else if (e.key !== 'ArrowUp' && e.key !== 'ArrowDown') return;
    show(true);
    e.preventDefault();
  }, true);
  HTMLVideoElement.prototype.requestPictureInPicture = function () {
    MDBTV.enterPip();
    return new Promise(function () {});
  };
  MDBTV.setReady();
})();
