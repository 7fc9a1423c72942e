/*
 * Stands in for the hosted Firebase service that the app's legacy client talks to: npm's
 * firebase-server, plus what the app uses and it lacks: onDisconnect writes ('o', 'om', 'oc'),
 * applied when the socket closes, and dropping listens ('n', and all of a socket's on close).
 * Usage: node server.js [port]; it listens on 127.0.0.1 and names itself 127.0.0.1:PORT.
 */
const FirebaseServer = require('firebase-server');

const trim = (path) => (path || '').replace(/^\//, '');

class Server extends FirebaseServer {
  handleConnection(ws) {
    const base = this.baseRef;
    const listens = []; // [path, ref, callback] of this socket
    let onDisconnect = []; // [action, path, data] of this socket
    // While the stock handler reads a message, the refs that it makes record their listeners.
    const recording = Object.create(base);
    recording.child = (path) => {
      const ref = base.child(path);
      const on = ref.on.bind(ref);
      ref.on = (event, callback) => listens.push([path, ref, on(event, callback)]);
      return ref;
    };
    ws.on('message', () => { this.baseRef = recording; });
    super.handleConnection(ws);
    ws.on('message', (data) => {
      this.baseRef = base;
      let m;
      try { m = JSON.parse(data.toString()).d; } catch (e) { return; }
      if (!m || !m.b || !['n', 'o', 'om', 'oc'].includes(m.a)) return;
      const path = trim(m.b.p);
      if (m.a === 'n') {
        const i = listens.findIndex((l) => l[0] === path);
        if (i >= 0) drop(listens.splice(i, 1)[0]);
      } else if (m.a === 'oc') {
        onDisconnect = onDisconnect.filter((o) => o[1] !== path && !o[1].startsWith(path + '/'));
      } else {
        onDisconnect.push([m.a, path, m.b.d]);
      }
      ws.send(JSON.stringify({ t: 'd', d: { r: m.r, b: { s: 'ok', d: {} } } }));
    });
    ws.on('close', () => {
      listens.splice(0).forEach(drop);
      for (const [action, path, data] of onDisconnect) {
        const ref = path ? base.child(path) : base;
        if (action === 'o') ref.set(data); else ref.update(data);
      }
    });
  }
}

function drop([, ref, callback]) {
  ref.off('value', callback);
}

const port = Number(process.argv[2] || 5000);
new Server({ port, address: '127.0.0.1' }, `127.0.0.1:${port}`);
console.log(`Firebase stand-in on 127.0.0.1:${port}`);
