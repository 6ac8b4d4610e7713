/* dapi: the page-side API that playable ads call, over the SDK's window.TutoAdsPlayable. */
var dapi = (function () {
    var listeners = {};
    function size() {
        return { width: window.innerWidth, height: window.innerHeight };
    }
    function emit(event, data) {
        (listeners[event] || []).slice().forEach(function (callback) { callback(data); });
    }
    window.addEventListener("resize", function () { emit("adResized", size()); });
    return {
        isReady: function () { return true; },
        addEventListener: function (event, callback) {
            (listeners[event] = listeners[event] || []).push(callback);
            if (event === "ready") setTimeout(callback, 0);
        },
        removeEventListener: function (event, callback) {
            var list = listeners[event] || [];
            if (list.indexOf(callback) >= 0) list.splice(list.indexOf(callback), 1);
        },
        isViewable: function () { return true; },
        getScreenSize: size,
        getAudioVolume: function () { return 0; },
        openStoreUrl: function () { TutoAdsPlayable.openStore(); },
        close: function () { TutoAdsPlayable.close(); }
    };
})();
