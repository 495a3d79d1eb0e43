// Fills each table[data-src] with the rows of its servlet's method=table JSON, each with its edit and delete links.
document.querySelectorAll('table[data-src]').forEach(function (table) {
    fetch(table.dataset.src + '&start=0&length=1000').then(function (r) { return r.json(); }).then(function (json) {
        json.data.forEach(function (row) {
            var tr = table.insertRow();
            Object.keys(row).forEach(function (key) { tr.insertCell().textContent = row[key]; });
            var id = '&' + table.dataset.key + '=' + row.id;
            tr.insertCell().innerHTML = '<a href="' + table.dataset.form + id + '">编辑</a> <a href="' + table.dataset.del + id + '">删除</a>';
        });
    });
});
