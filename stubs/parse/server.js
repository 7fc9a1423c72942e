/*
 * Stands in for hosted Parse, which is gone: npm's parse-server, on the PostgreSQL at DATABASE_URI,
 * at http://127.0.0.1:PARSE_PORT/parse (1337 unless set). Pushes cannot reach devices here: the
 * adapter below records each installation that a push reaches, with the push's data, and
 * GET /pushes lists them.
 * ON THIS MACHINE ONLY: parse-server takes a push only with the master key, while the app's SDK
 * sends one with the client key alone; a push that comes from this machine (loopback) is passed
 * on with the master key.
 */
const express = require('express');
const { ParseServer } = require('parse-server');

const port = Number(process.env.PARSE_PORT || 1337);
const masterKey = 'snapdoodles-master';
const delivered = [];

const api = new ParseServer({
  databaseURI: process.env.DATABASE_URI,
  appId: 'snapdoodles',
  clientKey: 'snapdoodles-client',
  masterKey,
  serverURL: `http://127.0.0.1:${port}/parse`,
  push: {
    adapter: {
      getValidPushTypes: () => ['android'],
      send: async (body, installations) => installations.map((installation) => {
        delivered.push({ installation: installation.objectId, data: body.data });
        return { transmitted: true, device: installation };
      }),
    },
  },
});

const loopback = (address) => /^(::ffff:)?127\.|^::1$/.test(address);

api.start().then(() => {
  const app = express();
  app.post('/parse/push', (req, res, next) => {
    if (loopback(req.socket.remoteAddress)) req.headers['x-parse-master-key'] = masterKey;
    next();
  });
  app.get('/pushes', (req, res) => res.json(delivered));
  app.use('/parse', api.app);
  app.listen(port, '127.0.0.1', () => console.log(`Parse stand-in on 127.0.0.1:${port}`));
});
