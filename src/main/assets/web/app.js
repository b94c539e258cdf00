// Shared by every screen: shows the screen's params from NativeScreen, and reloads on refresh.
var app = {
    show: function (params) {
        document.getElementById('title').textContent = (params && params.title) || '';
        document.getElementById('contents').textContent = JSON.stringify(params, null, 2);
    },
    refresh: function () {
        window.location.reload();
    }
};

window.onscreenready = function () {
    NativeScreen.params('app.show');
};
