// Shared by the account pages: query parameters, form posts and the app's JS bridge.
function param(name) {
    var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
    return m ? decodeURIComponent(m[1]) : '';
}
function post(path, fields, done) {
    var body = [];
    for (var k in fields) {
        body.push(encodeURIComponent(k) + '=' + encodeURIComponent(fields[k]));
    }
    var xhr = new XMLHttpRequest();
    xhr.open('POST', path);
    xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
    xhr.onload = function () {
        var code = JSON.parse(xhr.responseText).resultCode;
        if (code === '0') {
            done();
        } else {
            show('提交失败（' + code + '），请检查后重试');
        }
    };
    xhr.onerror = function () {
        show('网络不给力，请重试');
    };
    xhr.send(body.join('&'));
}
function value(id) {
    return document.getElementById(id).value;
}
function show(text) {
    document.getElementById('msg').textContent = text;
}
// Tells the app the page's task is done: the app closes the page.
function complete() {
    window.ClientInterface.complete();
}
