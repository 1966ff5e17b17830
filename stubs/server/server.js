// Stand-in for the shop owner app's backend, written from the app's own calls (HttpPara, the
// screens and service/BasicSocket). One HTTP server serves the REST routes, the images, the article
// pages and socket.io; all state lives in memory. The customers and the platform are other
// programs: the /sim/... routes at the end do their part.
'use strict';
const http = require('http');
const zlib = require('zlib');
const crypto = require('crypto');
const express = require('express');
const multer = require('multer');

const PORT = +(process.env.PORT || 8088);
const HOST = process.env.HOST || '127.0.0.1';
const RELOGIN = '{"result":5,"msg":"认证失败"}';
const CAPTCHA_TTL = 5 * 60 * 1000;
const log = (...a) => console.log(new Date().toISOString().slice(11, 19), ...a);

// ---------------------------------------------------------------- state
let seq = 0;
const next = () => ++seq;
const db = {
  users: [], customers: [], shops: [], cates: [], products: [], activities: [], orders: [],
  notices: [], announcements: [], messages: [], feedback: [], aliases: {},
  sessions: new Map(), captchas: new Map(), verified: new Map(), images: new Map(),
};
const shopCates = [
  [1, '餐饮美食', 0], [2, '生活超市', 0], [3, '生活服务', 0],
  [11, '中餐', 1], [12, '快餐小吃', 1], [13, '饮品甜点', 1],
  [21, '便利店', 2], [22, '水果生鲜', 2], [31, '洗衣', 3], [32, '家政', 3],
].map(([_id, name, parentId]) => ({ _id, name, parentId, img: 'sc' + _id + '.png' }));
const cateTypes = [{ _id: 1, name: '食品' }, { _id: 2, name: '饮料' }, { _id: 3, name: '日用品' }];
// type 1 is the discount (the old form shows its rate picker only for type "1"), 2 spend-X-save-Y
const activityTypes = [{ _id: 1, name: '折扣', type: '1' }, { _id: 2, name: '满减', type: '2' }];
const articles = [
  [1, '如何拍出好看的商品图片', true, '光线充足、背景干净，商品居中，每个商品上传2到4张不同角度的图片。'],
  [2, '开店必设项：营业时间与配送范围', true, '设置营业时间、配送方式和配送范围后，顾客才能顺利下单。'],
  [3, '用满减活动提升客单价', false, '满减活动对全部产品有效，规则建议设置两到三档。'],
].map(([_id, title, recommended, text]) => ({ _id, title, recommended, text, modifyTime: Date.now(), img: 'art' + _id + '.png' }));

// Plain solid placeholder images (shop-category icons: grey, "c_" selected: orange; avatars).
function crc32(buf) {
  let c = ~0;
  for (const b of buf) { c ^= b; for (let k = 0; k < 8; k++) c = (c >>> 1) ^ (0xEDB88320 & -(c & 1)); }
  return ~c >>> 0;
}
function solidPng(rgb, size = 64) {
  const chunk = (type, data) => {
    const len = Buffer.alloc(4); len.writeUInt32BE(data.length);
    const td = Buffer.concat([Buffer.from(type), data]);
    const crc = Buffer.alloc(4); crc.writeUInt32BE(crc32(td));
    return Buffer.concat([len, td, crc]);
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(size, 0); ihdr.writeUInt32BE(size, 4); ihdr[8] = 8; ihdr[9] = 2;
  const row = Buffer.concat([Buffer.from([0]), Buffer.from(Array(size).fill(rgb).flat())]);
  const raw = Buffer.concat(Array(size).fill(row));
  return Buffer.concat([Buffer.from([0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A]),
    chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}
const putPng = (name, rgb) => db.images.set(name, { buf: solidPng(rgb), type: 'image/png' });
for (const c of shopCates) { putPng(c.img, [0x99, 0x99, 0x99]); putPng('c_' + c.img, [0xF3, 0x63, 0x34]); }
for (const a of articles) putPng(a.img, [0x4A, 0x90, 0xD9]);
for (const [nick, distance, name, mobile, address] of [
  ['张女士', 0.8, '张丽', '13900000001', '幸福路1号2单元301'],
  ['李先生', 2.5, '李强', '13900000002', '建设大街88号'],
]) {
  const c = { _id: next(), nick, distance, imgUrl: 'u' + seq + '.png', addr: { name, mobile, address } };
  putPng(c.imgUrl, [0x5C, 0xB8, 0x5C]);
  db.customers.push(c);
}

function sniff(b) {
  if (!b || b.length < 12) return null;
  if (b[0] === 0xFF && b[1] === 0xD8 && b[2] === 0xFF) return ['jpg', 'image/jpeg'];
  if (b.readUInt32BE(0) === 0x89504E47) return ['png', 'image/png'];
  if (b.toString('latin1', 0, 3) === 'GIF') return ['gif', 'image/gif'];
  if (b.toString('latin1', 0, 4) === 'RIFF' && b.toString('latin1', 8, 12) === 'WEBP') return ['webp', 'image/webp'];
  if (b[0] === 0x42 && b[1] === 0x4D) return ['bmp', 'image/bmp'];
  return null;
}
// Stores an uploaded file under a flat unique name; a file whose name is an image already stored
// (the product form re-sends kept images that way) keeps that image. Returns the name or null.
function saveImage(file) {
  if (!file) return null;
  if (db.images.has(file.originalname)) return file.originalname;
  const kind = sniff(file.buffer);
  if (!kind) return null;
  const name = 'i' + next() + '.' + kind[0];
  db.images.set(name, { buf: file.buffer, type: kind[1] });
  return name;
}

// ---------------------------------------------------------------- lookups and derived values
const byId = (list, id) => list.find(x => String(x._id) === String(id));
const userOf = req => {
  const m = /(?:^|;\s*)sid=([^;]+)/.exec(req.headers.cookie || '');
  return m && db.sessions.has(m[1]) ? byId(db.users, db.sessions.get(m[1])) : null;
};
const shopOfUser = u => db.shops.find(s => s.userId === u._id);
const ownerOf = shop => byId(db.users, shop.userId);
const shopByParam = p => {
  if (p.shopId) return byId(db.shops, p.shopId);
  const u = db.users.find(x => x.mobile === p.mobile);
  return u ? shopOfUser(u) : null;
};
const validMobile = m => /^1\d{10}$/.test(m || '');
const goodPassword = p => typeof p === 'string' && p.length >= 6 && p.length <= 20;
const round2 = n => Math.round(n * 100) / 100;
const last = a => a[a.length - 1];
const orderStatus = o => last(o.status)._id;
const ORDER_TABS = { 1: [1, 2], 2: [3], 3: [4, 5, 6, 8] };
const dayStart = d => Date.parse(d + 'T00:00:00+08:00');
const dayEnd = d => Date.parse(d + 'T23:59:59.999+08:00');
const iso = ms => new Date(ms).toISOString();
const isRebate = a => a.typeId === activityTypes[0]._id;
const running = (a, t = Date.now()) => a.begin <= t && t <= a.end;

function settingsFlags(shop) {
  const user = ownerOf(shop);
  return {
    traffic: shop.traffic ? 0 : 1, delivery: shop.delivery ? 0 : 1, address: shop.address ? 0 : 1,
    shopCate: shop.shopCateId ? 0 : 1, imgUrl: user.imgUrl ? 0 : 1,
    noProduct: db.products.some(p => p.shopId === shop._id && p.status === 'on') ? 0 : 1,
    vetStatus: shop.vetStatus, createTime: shop.createTime, reason: shop.reason || '',
  };
}
// Products in a discount activity that has not ended cannot join another one.
const busyIds = shop => new Set(db.activities.filter(a => a.shopId === shop._id && isRebate(a) && a.end >= Date.now())
  .flatMap(a => a.productIds));
const eligible = shop => { const busy = busyIds(shop); return db.products.filter(p => p.shopId === shop._id && p.status === 'on' && !busy.has(p._id)); };
const productBean = p => ({ _id: p._id, name: p.name, price: +p.price, _cateId: p.cateId, imgUrls: p.imgUrls, status: p.status });
const cateCount = c => db.products.filter(p => p.cateId === c._id).length;
const activityBean = a => ({ _id: a._id, name: a.name, rule: a.rule, beginDate: iso(a.begin), endDate: iso(a.end) });
const orderBean = o => ({ _id: o._id, num: o.num, price: String(o.price), distance: o.distance, deliveryTime: o.deliveryTime,
  status: o.status.map(s => ({ _id: s._id, time: s.time })) });

// ---------------------------------------------------------------- socket pushes
const online = new Map(); // person id (string) -> socket
let io;
const push = (id, ev, payload) => { const s = online.get(String(id)); if (s) s.emit(ev, payload); return !!s; };
const NOTICE_STATUS = { 1: 4, 2: 5, 3: 7, 4: 1, 5: 6 }; // notify type -> order status label

function noticeData(n) {
  const o = byId(db.orders, n.orderId);
  return { orderId: o._id, notifyId: n._id, createTime: n.createTime, status: { _id: NOTICE_STATUS[n.type], remindCount: o.remindCount },
    num: o.num, price: o.price, distance: o.distance, prodImgUrls: o.products.map(p => p.imgUrl).filter(Boolean).slice(0, 5) };
}
// An order change: kept as a notice (GET /notify, offOrderMsg) and pushed as notify when online.
function notifyOrder(o, type) {
  const n = { _id: next(), shopId: o.shopId, orderId: o._id, type, createTime: Date.now(), delivered: false };
  db.notices.push(n);
  n.delivered = push(ownerOf(byId(db.shops, o.shopId))._id, 'notify', { type, data: noticeData(n) });
}
function contactsOf(userId) {
  const ids = new Map();
  for (const m of db.messages) {
    if (m.to === userId && byId(db.customers, m.from)) ids.set(m.from, m);
    if (m.from === userId && byId(db.customers, m.to)) ids.set(m.to, m);
  }
  return [...ids].map(([cid, m]) => {
    const c = byId(db.customers, cid);
    return { chatDate: m.respDate, distance: c.distance, isFollow: 'off', page: 1,
      _userId: { _id: String(c._id), nick: c.nick, imgUrl: c.imgUrl, onOffLine: online.has(String(c._id)) ? 'on' : 'off',
        signature: m.msg, number: 0, offnumber: 0, to: String(userId) } };
  });
}
// A chat message from one person to another: pushed as say when the receiver is online, else kept
// until offlineMsg_stat (shop) or GET /sim/messages (customer) marks it read.
function deliverSay(fromId, toId, msg, msgId, userTypeId) {
  const m = { _id: next(), from: fromId, to: toId, msg: String(msg), msgId: +msgId || Date.now(), respDate: Date.now(), read: false };
  const first = !db.messages.some(x => (x.from === fromId && x.to === toId) || (x.from === toId && x.to === fromId));
  db.messages.push(m);
  if (first && byId(db.users, toId)) push(toId, 'linkman_add', contactsOf(toId).find(c => c._userId._id === String(fromId)));
  m.read = push(toId, 'say', { _id: String(m._id), from: String(fromId), to: String(toId), msg: m.msg, msgId: m.msgId,
    respDate: m.respDate, userTypeId: String(userTypeId || ''), onOffLine: online.has(String(fromId)) ? 'on' : 'off' });
  return m;
}
function onlineBacklog(user, socket) {
  const shop = shopOfUser(user);
  socket.emit('userInfo', { imgUrl: user.imgUrl || '' });
  socket.emit('linkman', { users: contactsOf(user._id) });
  const unread = db.messages.filter(m => m.to === user._id && !m.read);
  if (unread.length) {
    const groups = new Map();
    for (const m of unread) (groups.get(m.from) || groups.set(m.from, []).get(m.from)).push({ _id: String(m._id), msg: m.msg, date: m.respDate });
    socket.emit('offlineMsg', { status: 'on', msgs: [...groups].map(([from, msgs]) => ({ from: String(from), to: String(user._id), msgs })) });
  }
  const notices = db.notices.filter(n => n.shopId === shop._id && !n.delivered);
  if (notices.length) { socket.emit('offOrderMsg', { status: 'on', msgs: notices.map(noticeData) }); notices.forEach(n => { n.delivered = true; }); }
  const ann = db.announcements.filter(a => !a.seenBy.has(user._id));
  if (ann.length) { socket.emit('offAnnounceMsg', { status: 'on', msgs: ann.map(a => ({ msg: a.msg, createTime: a.createTime })) }); ann.forEach(a => a.seenBy.add(user._id)); }
  socket.emit('offSettingsMsg', settingsFlags(shop));
}
function attachSocket(server) {
  io = require('socket.io')(server);
  io.on('connection', socket => {
    socket.on('online4mc', (userId, userTypeId) => {
      const id = String(userId);
      const user = byId(db.users, id), customer = byId(db.customers, id);
      if (!user && !customer) return log('socket online4mc: unknown id', id);
      const older = online.get(id);
      if (user && older && older !== socket && older.connected) older.emit('offlineSelf', { msg: '帐号已在别处登录' }); // the shop came online on another phone
      socket.personId = id;
      online.set(id, socket);
      log('socket online4mc', id, userTypeId);
      if (user) return onlineBacklog(user, socket);
      for (const u of db.users) if (contactsOf(u._id).some(c => c._userId._id === id)) push(u._id, 'online', { from: id, status: 'on' });
    });
    socket.on('say', (from, userTypeId, to, msg, msgId) => {
      const sender = socket.personId, toId = +to;
      if (!sender || !(byId(db.users, toId) || byId(db.customers, toId))) return log('socket say dropped', sender, to);
      const m = deliverSay(+sender, toId, msg, msgId, userTypeId);
      socket.emit('say_stats', { msgId: m.msgId, respDate: m.respDate });
    });
    socket.on('offlineMsg_stat', (from, to) => {
      const me = +socket.personId;
      if (!me || String(to) !== String(me)) return;
      db.messages.filter(m => String(m.from) === String(from) && m.to === me).forEach(m => { m.read = true; });
    });
    socket.on('disconnect', () => {
      const id = socket.personId;
      if (!id || online.get(id) !== socket) return;
      online.delete(id);
      if (byId(db.customers, id)) {
        for (const u of db.users) if (contactsOf(u._id).some(c => c._userId._id === id)) push(u._id, 'offline', { from: id, status: 'off' });
      }
    });
  });
}

// ---------------------------------------------------------------- wire format
// Form bodies and DELETE queries: every key and value URL-encoded ("+" for a space).
const dec = s => { try { return decodeURIComponent(s.replace(/\+/g, ' ')); } catch (e) { return s; } };
function parseForm(s) {
  const out = {};
  if (!s) return out;
  for (const part of s.split('&')) {
    const eq = part.indexOf('=');
    const key = eq < 0 ? part : part.slice(0, eq), val = eq < 0 ? '' : part.slice(eq + 1);
    if (key) out[dec(key)] = dec(val);
  }
  return out;
}
const upload = multer({ storage: multer.memoryStorage(), limits: { fileSize: 20 * 1024 * 1024 } }).any();
function parseBody(req, res, next) {
  const type = req.headers['content-type'] || '';
  req.files = [];
  if (req.method === 'DELETE') { req.body = parseForm(req.originalUrl.split('?')[1]); return next(); }
  if (/^multipart\//i.test(type)) return upload(req, res, next);
  if (req.method !== 'POST' && req.method !== 'PUT') { req.body = {}; return next(); }
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const text = Buffer.concat(chunks).toString('utf8');
    try { req.body = /json/i.test(type) ? JSON.parse(text || '{}') : parseForm(text); } catch (e) { req.body = {}; }
    next();
  });
}
const ok = (res, data) => res.json(data === undefined ? { result: 'SUCCESS' } : { result: 'SUCCESS', data });
const fail = (res, code, msg) => res.json({ result: String(code), msg });
const empty = res => res.type('json').send(''); // the client reads an empty body as its error marker {"b":true}
const fileOf = (req, name) => (req.files || []).find(f => f.fieldname === name);
// Text the app put into a path segment: java.net.URI escaped it once; a "?" in it started a query.
const pathText = (req, prefix) => { const raw = req.originalUrl.slice(prefix.length); try { return decodeURIComponent(raw); } catch (e) { return raw; } };
// Routes that need the session: no or unknown cookie gets the exact re-login reply.
const signedIn = fn => (req, res) => {
  const user = userOf(req);
  if (!user) return res.type('json').send(RELOGIN);
  req.user = user; req.shop = shopOfUser(user);
  return fn(req, res, req.body);
};
function startSession(res, user) {
  const sid = crypto.randomBytes(16).toString('hex');
  db.sessions.set(sid, user._id);
  res.setHeader('Set-Cookie', 'sid=' + sid + '; Path=/');
}
function issueCaptcha(type, mobile, voice) {
  const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  db.captchas.set(type + ':' + mobile, { mobile, type, code, expiresAt: Date.now() + CAPTCHA_TTL });
  log(`[${voice ? 'VOICE' : 'SMS'}] to ${mobile} (${type}): 您的验证码是${code}，5分钟内有效`);
}
// null when the code is right (and spends it), else the result code: 4 wrong, 9 expired.
function checkCaptcha(type, mobile, code) {
  const c = db.captchas.get(type + ':' + mobile);
  if (!c || c.code !== String(code || '').trim()) return 4;
  if (c.expiresAt < Date.now()) return 9;
  db.captchas.delete(type + ':' + mobile);
  return null;
}

// ---------------------------------------------------------------- app routes
const app = express();
app.set('etag', false);
app.use((req, res, next) => { log(req.method, req.originalUrl); next(); });
app.use(parseBody);

// Account, login, registration
app.post('/user/login', (req, res) => {
  const { mobile, password } = req.body;
  const user = db.users.find(u => u.mobile === mobile);
  if (!user) return fail(res, 3, '手机号码未注册');
  if (user.password !== password) return fail(res, 4, '密码错误');
  startSession(res, user);
  if (user.mustChange) return fail(res, 13, '首次登录请修改密码');
  ok(res, { _id: user._id, _typeId: user._typeId });
});
app.put('/user/reset/password', signedIn((req, res, p) => {
  if (!goodPassword(p.password)) return fail(res, 1, '密码长度为6-20位');
  req.user.password = p.password; req.user.mustChange = false;
  ok(res, { _id: req.user._id, _typeId: req.user._typeId });
}));
function captchaRoute(voice) {
  return (req, res) => {
    const { type, mobile } = req.params;
    if (!validMobile(mobile)) return fail(res, 7, '手机号码无效');
    const taken = db.users.some(u => u.mobile === mobile);
    if (!['br', 'bz', 'bm'].includes(type)) return fail(res, 1, '验证码类型错误');
    if (type === 'br' && !taken) return fail(res, 3, '手机号码未注册');
    if (type === 'bm' && taken) return fail(res, 6, '该手机号码已被使用');
    issueCaptcha(type, mobile, voice);
    ok(res);
  };
}
app.get('/captcha/voice/:type/:mobile', captchaRoute(true));
app.get('/captcha/:type/:mobile', captchaRoute(false));
app.get('/user/check/mobile/br/:mobile/:code', (req, res) => {
  const { mobile, code } = req.params;
  if (!db.users.some(u => u.mobile === mobile)) return fail(res, 3, '手机号码未注册');
  const bad = checkCaptcha('br', mobile, code);
  if (bad) return fail(res, bad, bad === 9 ? '验证码已过期' : '验证码错误');
  db.verified.set('br:' + mobile, Date.now() + CAPTCHA_TTL);
  ok(res);
});
app.put('/user/set/password', (req, res) => {
  const { mobile, password } = req.body;
  const user = db.users.find(u => u.mobile === mobile);
  if (!user || !(db.verified.get('br:' + mobile) > Date.now())) return fail(res, 4, '请先验证手机号码');
  if (!goodPassword(password)) return fail(res, 1, '密码长度为6-20位');
  user.password = password; user.mustChange = false;
  db.verified.delete('br:' + mobile);
  ok(res);
});
app.post('/user/register/step1', (req, res) => {
  const { mobile, captcha } = req.body;
  if (!validMobile(mobile)) return fail(res, 7, '手机号码无效');
  const bad = checkCaptcha('bz', mobile, captcha);
  if (bad) return fail(res, bad, bad === 9 ? '验证码已过期' : '验证码错误');
  if (db.users.some(u => u.mobile === mobile)) return ok(res, 'false');
  db.verified.set('bz:' + mobile, Date.now() + 60 * 60 * 1000);
  ok(res, 'true'); // "true": the mobile is free
});
app.post('/user/register/step2', (req, res) => {
  const p = req.body;
  if (!(db.verified.get('bz:' + p.mobile) > Date.now())) return fail(res, 1, '请先验证手机号码');
  if (db.users.some(u => u.mobile === p.mobile)) return fail(res, 1, '手机号码已被注册');
  if (!goodPassword(p.password) || !(p.shopName || '').trim()) return fail(res, 1, '密码或店铺名称不正确');
  const idCard = saveImage(fileOf(req, 'idCard')), busLicense = saveImage(fileOf(req, 'busLicense'));
  if (!idCard || !busLicense) return fail(res, 2, '图片上传失败');
  const user = { _id: next(), _typeId: 1, mobile: p.mobile, password: p.password, imgUrl: '', mustChange: false };
  db.users.push(user);
  db.shops.push({ _id: next(), userId: user._id, name: p.shopName.trim(), vetStatus: 1, reason: '', idCard, busLicense,
    isRecommended: p.isRecommended, recommCode: p.recommCode, createTime: Date.now() });
  db.verified.delete('bz:' + p.mobile);
  log(`shop registered: ${p.shopName} (${p.mobile}), waiting for review`);
  ok(res);
});
app.get('/shopVet/shopName', signedIn((req, res) => ok(res, { _id: req.shop._id, name: req.shop.name })));
app.put('/shopVet', signedIn((req, res, p) => {
  const idCard = saveImage(fileOf(req, 'idCard')), busLicense = saveImage(fileOf(req, 'busLicense'));
  if (!idCard || !busLicense) return fail(res, 2, '图片上传失败');
  if (!(p.shopName || '').trim()) return fail(res, 1, '店铺名称不能为空');
  Object.assign(req.shop, { name: p.shopName.trim(), idCard, busLicense, vetStatus: 1, reason: '' });
  ok(res);
}));
app.get('/user/logout', (req, res) => {
  const m = /(?:^|;\s*)sid=([^;]+)/.exec(req.headers.cookie || '');
  if (m) db.sessions.delete(m[1]);
  ok(res);
});
app.get('/user/short', signedIn((req, res) => res.json({ imgUrl: req.user.imgUrl || undefined, mobile: req.user.mobile, _shopId: { name: req.shop.name } })));
app.put('/user/img', signedIn((req, res) => {
  const name = saveImage(fileOf(req, 'imgUrl'));
  if (!name) return fail(res, 2, '头像上传失败');
  req.user.imgUrl = name;
  ok(res, name);
}));
app.put('/user/mobile', signedIn((req, res, p) => {
  if (!validMobile(p.mobile)) return fail(res, 2, '手机号码无效');
  if (req.user.password !== p.password) return fail(res, 3, '密码错误');
  if (db.users.some(u => u.mobile === p.mobile)) return fail(res, 6, '该手机号码已被使用');
  const bad = checkCaptcha('bm', p.mobile, p.captcha);
  if (bad) return fail(res, bad, bad === 9 ? '验证码已过期' : '验证码错误');
  req.user.mobile = p.mobile;
  ok(res);
}));
app.put('/user/password', signedIn((req, res, p) => {
  if (req.user.password !== p.password) return fail(res, 3, '旧密码不正确');
  if (!goodPassword(p.newPassword)) return fail(res, 1, '密码长度为6-20位');
  req.user.password = p.newPassword;
  ok(res);
}));
app.put('/push/set/alias', signedIn((req, res, p) => {
  if (!p.alias) return fail(res, 1, 'alias为空');
  db.aliases[req.user._id] = { alias: p.alias, devId: p.devId, version: p.version };
  ok(res);
}));
// The newest build, once POST /sim/version has published one. The app sends its versionName ("1.0")
// from the main tabs and its versionCode ("1") from Settings: a dotted v is compared with the name.
let release = null;
const cmpDotted = (a, b) => {
  const x = a.split('.'), y = b.split('.');
  for (let i = 0; i < Math.max(x.length, y.length); i++) if ((+x[i] || 0) !== (+y[i] || 0)) return (+x[i] || 0) - (+y[i] || 0);
  return 0;
};
app.get('/version/new/:vtype/:v', (req, res) => {
  const r = release, v = req.params.v;
  if (!r || !(v.includes('.') ? cmpDotted(r.name, v) > 0 : r.code > +v)) return fail(res, 11, '已是最新版本');
  res.json({ result: r.forced ? '15' : '6', data: `新版本V${r.name}：${r.notes}\n下载地址：${r.url}` });
});
app.put('/feedback', signedIn((req, res, p) => {
  if (!(p.content || '').trim()) return fail(res, 1, '内容不能为空');
  db.feedback.push({ userId: req.user._id, content: p.content, from: p.from, time: Date.now() });
  ok(res);
}));

// Shop settings
app.get('/shop/settings/check', signedIn((req, res) => ok(res, settingsFlags(req.shop))));
app.get('/shop/sync', signedIn((req, res) => ok(res, 'true'))); // only asked for userTypeId 2, which no user here has
app.get('/shop', signedIn((req, res) => {
  const s = req.shop, sc = byId(shopCates, s.shopCateId);
  ok(res, { _id: s._id, name: s.name, traffic: s.traffic, delivery: s.delivery, address: s.address,
    _shopCate: sc ? { _id: sc._id, name: sc.name } : undefined });
}));
app.put('/shop/settings/traffic', signedIn((req, res, p) => {
  const time = /^([01]?\d|2[0-4]):[0-5]\d$/;
  if (!['on', 'off'].includes(p.status) || !time.test(p.beginTime) || !time.test(p.endTime)) return fail(res, 1, '营业时间格式错误');
  req.shop.traffic = { status: p.status, beginTime: p.beginTime, endTime: p.endTime };
  ok(res);
}));
app.put('/shop/settings/delivery/x', signedIn((req, res, p) => {
  if (String(p.distBy) === '2') { req.shop.delivery = { distBy: 2, radiusPrices: [] }; return ok(res); }
  if (p.distBy === undefined && ['on', 'off'].includes(p.status)) { // the older form: delivery on/off, hours, base price, radius
    const time = /^([01]?\d|2[0-4]):[0-5]\d$/;
    if (p.status === 'on' && (!time.test(p.beginTime) || !time.test(p.endTime) || !(+p.basePrice >= 0) || !(+p.maxRadius > 0))) return fail(res, 1, '外送设置不完整');
    const old = p.status === 'on' ? { beginTime: p.beginTime, endTime: p.endTime, basePrice: p.basePrice, maxRadius: p.maxRadius, isCity: p.isCity } : {};
    req.shop.delivery = Object.assign({ distBy: 1, radiusPrices: [] }, req.shop.delivery, { status: p.status }, old);
    return ok(res);
  }
  if (String(p.distBy) !== '1') return fail(res, 1, '配送方式错误');
  let list;
  try { list = JSON.parse(p.radiusPrices).map(r => ({ price: +r.price, radius: +r.radius })); } catch (e) { return fail(res, 1, '配送范围格式错误'); }
  const okList = list.length > 0 && list.every((r, i) => Number.isInteger(r.radius) && r.radius > 0 && r.radius <= 15 && r.price >= 0
    && (i === 0 || r.radius > list[i - 1].radius));
  if (!okList) return fail(res, 1, '配送范围需递增且不超过15公里');
  req.shop.delivery = { distBy: 1, radiusPrices: list };
  ok(res);
}));
app.put('/shop/settings/address', signedIn((req, res, p) => {
  if (!(p.full || '').trim() || !isFinite(parseFloat(p.lat)) || !isFinite(parseFloat(p.lng))) return fail(res, 1, '地址不完整');
  req.shop.address = { lat: +p.lat, lng: +p.lng, full: p.full.trim(), abbr: p.full.trim() };
  ok(res);
}));
app.get('/shopCate/:parentId', signedIn((req, res) => ok(res, shopCates.filter(c => String(c.parentId) === req.params.parentId)
  .map(c => ({ _id: c._id, name: c.name, img: c.img })))));
app.put('/shop/settings/shopCate', signedIn((req, res, p) => {
  const sc = byId(shopCates, p.shopCateId);
  if (!sc || !sc.parentId) return fail(res, 1, '请选择二级分类');
  req.shop.shopCateId = sc._id;
  ok(res);
}));

// Product categories
const myCates = req => db.cates.filter(c => c.shopId === req.shop._id);
app.get('/cate/count', signedIn((req, res) => res.json(myCates(req).map(c => ({ _id: c._id, name: c.name, productCount: cateCount(c) })))));
app.get('/cate/list', signedIn((req, res) => res.json(myCates(req).map(c => ({ _id: c._id, name: c.name })))));
app.get('/cate/list/hasProducts', signedIn((req, res) => {
  const ids = new Set(eligible(req.shop).map(p => p.cateId));
  res.json(myCates(req).filter(c => ids.has(c._id)).map(c => ({ _id: c._id, name: c.name, productCount: cateCount(c) })));
}));
app.get('/cate/exists/*', signedIn((req, res) => {
  const name = pathText(req, '/cate/exists/').trim();
  ok(res, String(myCates(req).some(c => c.name === name)));
}));
app.post('/cate', signedIn((req, res, p) => {
  const name = (p.name || '').trim();
  if (!name) return fail(res, 1, '分类名称不能为空');
  if (myCates(req).some(c => c.name === name)) return fail(res, 1, '分类名称已存在');
  const c = { _id: next(), shopId: req.shop._id, name };
  db.cates.push(c);
  ok(res, String(c._id));
}));
app.put('/cate', signedIn((req, res, p) => {
  const c = myCates(req).find(x => String(x._id) === String(p.id)), name = (p.newName || '').trim();
  if (!c) return fail(res, 11, '分类不存在');
  if (!name || myCates(req).some(x => x.name === name && x !== c)) return fail(res, 1, '分类名称为空或已存在');
  c.name = name;
  ok(res);
}));
app.delete('/cate', signedIn((req, res, p) => {
  const c = myCates(req).find(x => String(x._id) === String(p.id));
  if (c) { // the category goes with all of its products
    db.cates.splice(db.cates.indexOf(c), 1);
    const gone = new Set(db.products.filter(x => x.cateId === c._id).map(x => x._id));
    db.products = db.products.filter(x => !gone.has(x._id));
    db.activities.forEach(a => { a.productIds = a.productIds.filter(id => !gone.has(id)); });
  }
  ok(res);
}));

// Products
const myProducts = req => db.products.filter(p => p.shopId === req.shop._id);
app.get('/product/init', signedIn((req, res) => res.json({ cates: myCates(req).map(c => ({ _id: c._id, name: c.name })), cateTypes })));
app.get('/product/list/q/*', signedIn((req, res) => {
  const text = pathText(req, '/product/list/q/');
  res.json(myProducts(req).filter(p => p.name.includes(text)).map(productBean));
}));
app.get('/product/list/valid/:cateId', signedIn((req, res) => res.json(eligible(req.shop).filter(p => String(p.cateId) === req.params.cateId).map(productBean))));
app.get('/product/list/:cateId', signedIn((req, res) => res.json(myProducts(req).filter(p => String(p.cateId) === req.params.cateId).map(productBean))));
app.get('/product/exists/*', signedIn((req, res) => {
  const name = pathText(req, '/product/exists/').trim();
  ok(res, String(myProducts(req).some(p => p.name === name)));
}));
app.get('/product/:id/:status', signedIn((req, res) => {
  const p = myProducts(req).find(x => String(x._id) === req.params.id);
  if (!p) return fail(res, 11, '产品不存在');
  if (!['on', 'off'].includes(req.params.status)) return fail(res, 1, '状态错误');
  p.status = req.params.status;
  ok(res, p.status);
}));
app.get('/product/:id', signedIn((req, res) => {
  const p = myProducts(req).find(x => String(x._id) === req.params.id);
  if (!p) return fail(res, 11, '产品不存在');
  const cate = byId(db.cates, p.cateId), type = byId(cateTypes, p.cateTypeId);
  const act = db.activities.find(a => a.shopId === p.shopId && isRebate(a) && running(a) && a.productIds.includes(p._id));
  ok(res, { _id: p._id, name: p.name, price: String(p.price), desc: p.desc, brand: p.brand, status: p.status, _shop: p.shopId, imgUrls: p.imgUrls,
    _cateId: { _id: cate._id, name: cate.name }, _cateTypeId: type ? { _id: type._id, name: type.name } : { _id: p.cateTypeId, name: '' },
    props: p.props, mulitiProps: p.mulitiProps, combProps: p.combProps,
    rate: act ? String(act.rebate) : undefined, actName: act ? act.name : undefined });
}));
// Checks and applies the product form; on a failure it has already answered and returns false.
function saveProduct(req, res, p, product) {
  const bad = (code, msg) => { fail(res, code, msg); return false; };
  const name = (p.name || '').trim();
  if (!name) return bad(1, '产品名称不能为空');
  if (!(p.price !== '' && isFinite(+p.price) && +p.price >= 0)) return bad(1, '价格不正确');
  const cate = myCates(req).find(c => String(c._id) === String(p.cateId));
  if (!cate) return bad(1, '请选择产品分类');
  if (myProducts(req).some(x => x.name === name && x !== product)) return bad(1, '产品名称已存在');
  let props, mulitiProps, combProps;
  try {
    [props, mulitiProps, combProps] = ['props', 'mulitiProps', 'combProps'].map(k => p[k] === undefined && product[k] ? product[k] : JSON.parse(p[k] || '[]')); // the old editor sends none of them
    if (![props, mulitiProps, combProps].every(Array.isArray)) throw new Error();
  } catch (e) { return bad(1, '产品参数格式错误'); }
  const imgUrls = [];
  for (let i = 1; i <= 4; i++) {
    const f = fileOf(req, 'imgs_' + i);
    if (!f) continue;
    const img = saveImage(f);
    if (!img) return bad(2, '第' + i + '张图片上传失败');
    imgUrls.push(img);
  }
  if (!imgUrls.length) return bad(2, '请至少上传一张图片');
  const strip = list => list.map(({ b, ...rest }) => rest);
  Object.assign(product, { name, price: String(p.price).trim(), desc: p.desc || '', status: p.status === 'off' ? 'off' : 'on',
    cateId: cate._id, cateTypeId: +p.cateTypeId || 0, brand: p.brand, imgUrls, props: strip(props),
    mulitiProps: strip(mulitiProps), combProps: strip(combProps) });
  return true;
}
app.post('/product', signedIn((req, res, p) => {
  const product = { _id: next(), shopId: req.shop._id };
  if (saveProduct(req, res, p, product)) { db.products.push(product); ok(res, String(product._id)); }
}));
app.put('/product', signedIn((req, res, p) => {
  const product = myProducts(req).find(x => String(x._id) === String(p.id));
  if (!product) return fail(res, 11, '产品不存在');
  if (saveProduct(req, res, p, product)) ok(res, String(product._id));
}));
app.delete('/product', signedIn((req, res, p) => {
  const product = myProducts(req).find(x => String(x._id) === String(p.id));
  if (product) {
    db.products.splice(db.products.indexOf(product), 1);
    db.activities.forEach(a => { a.productIds = a.productIds.filter(id => id !== product._id); });
  }
  ok(res);
}));

// Promotions ("activity")
const myActivities = req => db.activities.filter(a => a.shopId === req.shop._id);
app.get('/activity/types/x1', signedIn((req, res) => res.json(activityTypes)));
app.get('/activity/types', signedIn((req, res) => res.json(activityTypes)));
app.get('/activity/list/:tab', signedIn((req, res) => {
  const now = Date.now(), tab = req.params.tab;
  const show = a => (tab === '1' ? now < a.begin : tab === '3' ? now > a.end : running(a, now));
  res.json({ activitys: myActivities(req).filter(show).map(activityBean) });
}));
app.delete('/activity', signedIn((req, res, p) => {
  const a = myActivities(req).find(x => String(x._id) === String(p.id));
  if (a) db.activities.splice(db.activities.indexOf(a), 1);
  ok(res);
}));
app.post('/activity', signedIn((req, res, p) => {
  const type = byId(activityTypes, p.activityTypeId), date = /^\d{4}-\d{2}-\d{2}$/;
  if (!type) return fail(res, 1, '活动类型错误');
  if (!date.test(p.beginDate) || !date.test(p.endDate) || p.endDate < p.beginDate) return fail(res, 1, '活动日期错误');
  const a = { _id: next(), shopId: req.shop._id, typeId: type._id, begin: dayStart(p.beginDate), end: dayEnd(p.endDate),
    createDate: Date.now(), rule: [], productIds: [], rebate: 0, name: (p.name || '').trim() };
  const overlaps = x => x.typeId === a.typeId && x.begin <= a.end && a.begin <= x.end;
  if (isRebate(a)) {
    a.rebate = +p.rebate;
    a.productIds = String(p.productIds || '').split(',').filter(Boolean).map(Number);
    const mine = new Set(myProducts(req).map(x => x._id));
    if (!(a.rebate >= 0.1 && a.rebate <= 9.9) || !a.name || !a.productIds.length || !a.productIds.every(id => mine.has(id))) {
      return fail(res, 1, '折扣、名称或产品不正确');
    }
    if (myActivities(req).some(x => overlaps(x) && x.productIds.some(id => a.productIds.includes(id)))) return fail(res, 7, '活动时间与已有活动重叠');
  } else {
    try { a.rule = JSON.parse(p.rule).map(r => ({ man: +r.man, song: +r.song })); } catch (e) { return fail(res, 1, '满减规则格式错误'); }
    if (!a.rule.length || !a.rule.every(r => Number.isInteger(r.man) && Number.isInteger(r.song) && r.man > 0 && r.song > 0 && r.song < r.man)) {
      return fail(res, 1, '满减规则不正确');
    }
    if (myActivities(req).some(overlaps)) return fail(res, 7, '活动时间与已有活动重叠');
    a.name = a.name || a.rule.map(r => `满${r.man}减${r.song}`).join('，');
  }
  db.activities.push(a);
  ok(res, String(a._id));
}));
app.get('/activity/:id', signedIn((req, res) => {
  const a = myActivities(req).find(x => String(x._id) === req.params.id);
  if (!a) return empty(res);
  res.json({ _id: a._id, _activityTypeId: byId(activityTypes, a.typeId), name: a.name, rebate: a.rebate,
    products: db.products.filter(x => a.productIds.includes(x._id)).map(productBean), rule: a.rule,
    beginDate: iso(a.begin), endDate: iso(a.end), createDate: iso(a.createDate), _shopId: a.shopId, __v: '0' });
}));

// Orders
const myOrders = req => db.orders.filter(o => o.shopId === req.shop._id).sort((x, y) => y._id - x._id);
const myOrder = (req, id) => db.orders.find(o => o.shopId === req.shop._id && String(o._id) === String(id));
const inTab = (o, tab) => (ORDER_TABS[tab] || []).includes(orderStatus(o));
app.get('/order/b/query/*', signedIn((req, res) => {
  const text = pathText(req, '/order/b/query/');
  res.json(myOrders(req).filter(o => String(o._id).includes(text) || o.addr.name.includes(text) || o.addr.mobile.includes(text)
    || o.products.some(p => p.name.includes(text))).map(orderBean));
}));
app.get('/order/b/:status/:lastId', signedIn((req, res) => {
  const lastId = +req.params.lastId;
  res.json(myOrders(req).filter(o => inTab(o, req.params.status) && (!lastId || o._id < lastId)).slice(0, 20).map(orderBean));
}));
app.get('/order/b/:status', signedIn((req, res) => res.json(myOrders(req).filter(o => inTab(o, req.params.status)).map(orderBean))));
app.get('/order/detail/:id', signedIn((req, res) => {
  const o = myOrder(req, req.params.id);
  if (!o) return empty(res);
  res.json({ _id: o._id, _userId: o.customerId, num: o.num, price: o.price, deliPrice: o.deliPrice, _addrId: o.addr,
    deliveryTime: o.deliveryTime, comments: o.comments, promotions: o.promotions, status: o.status,
    products: o.products.map(p => ({ _id: p.productId, name: p.name, imgUrl: p.imgUrl, num: p.num, price: p.price, combProp: p.combProp })) });
}));
function orderStep(from, to, type, extra) {
  return signedIn((req, res, p) => {
    const o = myOrder(req, p.orderId);
    if (!o) return fail(res, 11, '订单不存在');
    if (orderStatus(o) !== from) return fail(res, 1, '订单状态已变化');
    o.status.push({ _id: to, time: Date.now(), ...extra(p) });
    if (type) notifyOrder(o, type);
    ok(res);
  });
}
app.put('/order/ship', orderStep(1, 2, 0, p => ({ deliveryTime: Math.max(0, +p.deliveryTime || 0) })));
app.put('/order/confirm', orderStep(2, 3, 0, () => ({})));
app.put('/order/cancel/b', orderStep(1, 5, 2, p => ({ reason: p.reason })));
app.get('/uf/chat/b/:customerId', signedIn((req, res) => {
  const c = byId(db.customers, req.params.customerId);
  if (!c) return fail(res, 11, '用户不存在');
  ok(res, { _id: c._id, nick: c.nick, imgUrl: c.imgUrl, onOffLine: online.has(String(c._id)) ? 'on' : 'off' });
}));
app.get('/notify', signedIn((req, res) => ok(res, db.notices.filter(n => n.shopId === req.shop._id)
  .map(n => ({ _id: n._id, _orderId: n.orderId, createTime: n.createTime, type: n.type })))));
app.delete('/notify', signedIn((req, res, p) => {
  db.notices = db.notices.filter(n => !(n.shopId === req.shop._id && String(n._id) === String(p.id)));
  ok(res);
}));
// The older order screens: days with orders, the orders of a day, one order, a status change. They
// know only the statuses 1 placed, 2 shipped, 3 completed (a spinner of three), and show the times as
// given, so their times are China wall-clock times.
const chinaIso = ms => iso(ms + 8 * 3600 * 1000);
const chinaDay = ms => chinaIso(ms).slice(0, 10);
const oldOrders = req => myOrders(req).filter(o => orderStatus(o) <= 3);
app.get('/orders/timeline', signedIn((req, res) => {
  const days = [...new Set(oldOrders(req).map(o => chinaDay(o.createTime)))];
  res.json(days.map(d => ({ createTime: d + 'T00:00:00.000Z' })));
}));
app.get('/orders/:date', signedIn((req, res) => res.json(oldOrders(req).filter(o => chinaDay(o.createTime) === req.params.date)
  .map(o => ({ _id: o._id, createTime: chinaIso(o.createTime), status: String(orderStatus(o)), num: String(o.num), price: String(o.price) })))));
app.put('/order/status', signedIn((req, res, p) => {
  const o = myOrder(req, p.id), to = +p.status;
  if (!o || ![2, 3].includes(to) || ![1, 2].includes(orderStatus(o)) || orderStatus(o) >= to) return fail(res, 1, '订单状态不能修改');
  o.status.push({ _id: to, time: Date.now() });
  ok(res);
}));
app.get('/order/:id', signedIn((req, res) => {
  const o = myOrder(req, req.params.id);
  if (!o) return empty(res);
  res.json({ _id: o._id, products: o.products.map(p => ({ snapshot: { name: p.name, color: '', imgUrl: p.imgUrl }, _produtId: String(p.productId),
    num: String(p.num), price: String(p.price) })) });
}));

// Articles, images, misc
const articleBean = a => ({ _id: a._id, title: a.title, modifyTime: a.modifyTime, imgUrls: [{ _id: String(a._id), url: a.img }] });
app.get('/articles', (req, res) => res.json({ recommends: articles.filter(a => a.recommended).map(articleBean), articles: articles.map(articleBean) }));
app.get('/article/:id', (req, res) => {
  const a = byId(articles, req.params.id);
  if (!a) return res.status(404).type('html').send('<html><body>文章不存在</body></html>');
  res.type('html').send(`<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">
<title>${a.title}</title></head><body><h2>${a.title}</h2><img src="/img/${a.img}" width="100%"><p>${a.text}</p></body></html>`);
});
app.get(['/img/:name', '/upload/:name'], (req, res) => { // any ImgLast query is ignored
  const img = db.images.get(req.params.name);
  if (!img) return res.sendStatus(404);
  res.type(img.type).send(img.buf);
});
app.get('/admin', signedIn((req, res) => ok(res, String(req.user._typeId === 2))));

// ---------------------------------------------------------------- /sim: the customers and the platform
const simP = req => ({ ...req.query, ...req.body });
const simShop = (req, res) => {
  const shop = shopByParam(simP(req));
  if (!shop) fail(res, 3, 'no such shop (give mobile= of its owner, or shopId=)');
  return shop;
};
app.get('/sim/captcha', (req, res) => {
  const { mobile, type } = req.query;
  const list = [...db.captchas.values()].filter(c => c.mobile === mobile && (!type || c.type === type));
  if (!list.length) return fail(res, 4, 'no captcha issued for ' + mobile);
  ok(res, list.sort((x, y) => y.expiresAt - x.expiresAt)[0]);
});
app.post('/sim/version', (req, res) => { // publishes a newer build (forced: it must be taken); no name= withdraws it
  const p = simP(req);
  if (!p.name) { release = null; return ok(res); }
  if (!/^\d+(\.\d+)*$/.test(p.name) || !(+p.code > 0)) return fail(res, 1, 'need name= such as 1.1 and code= a number');
  release = { name: p.name, code: +p.code, forced: ['1', 'true', 'yes'].includes(String(p.forced)), notes: p.notes || '修复已知问题',
    url: p.url || `http://${HOST}:${PORT}/download/business-${p.name}.apk` };
  ok(res, release);
});
app.get('/sim/alias', (req, res) => { // the push alias the app reported for this shop's owner
  const shop = simShop(req, res);
  if (shop) ok(res, db.aliases[shop.userId] || null);
});
app.get('/sim/customers', (req, res) => ok(res, db.customers.map(c => ({ ...c, online: online.has(String(c._id)) }))));
app.post('/sim/review', (req, res) => {
  const shop = simShop(req, res), p = simP(req);
  if (!shop) return;
  const pass = !['0', 'false', 'no', 'reject'].includes(String(p.pass));
  shop.vetStatus = pass ? 3 : 2;
  shop.reason = pass ? '' : (p.reason || '资料不清晰');
  push(shop.userId, 'shopVetNotify', settingsFlags(shop));
  ok(res, { shopId: shop._id, vetStatus: shop.vetStatus, reason: shop.reason });
});
app.post('/sim/reset-password', (req, res) => {
  const p = simP(req), user = db.users.find(u => u.mobile === p.mobile);
  if (!user || !goodPassword(p.password)) return fail(res, 1, 'need mobile= of a user and password= of 6-20 chars');
  Object.assign(user, { password: p.password, mustChange: true });
  ok(res);
});
app.post('/sim/announce', (req, res) => {
  const msg = (simP(req).msg || '').trim();
  if (!msg) return fail(res, 1, 'need msg=');
  const a = { msg, createTime: Date.now(), seenBy: new Set() };
  db.announcements.push(a);
  for (const u of db.users) if (push(u._id, 'announceNotify', { msg, createTime: a.createTime })) a.seenBy.add(u._id);
  ok(res, { msg, createTime: a.createTime, deliveredTo: [...a.seenBy] });
});
app.post('/sim/say', (req, res) => {
  const p = simP(req), shop = simShop(req, res), c = byId(db.customers, p.customerId || db.customers[0]._id);
  if (!shop) return;
  if (!c || !(p.msg || '').trim()) return fail(res, 1, 'need customerId= of a customer and msg=');
  const m = deliverSay(c._id, shop.userId, p.msg, Date.now(), 'c');
  ok(res, { _id: m._id, from: m.from, to: m.to, msg: m.msg, delivered: m.read });
});
app.get('/sim/messages', (req, res) => { // what a customer has been sent; reading marks it read
  const c = byId(db.customers, req.query.customerId);
  if (!c) return fail(res, 1, 'need customerId=');
  const list = db.messages.filter(m => m.to === c._id || m.from === c._id).map(m => ({ ...m }));
  db.messages.forEach(m => { if (m.to === c._id) m.read = true; });
  ok(res, list);
});
app.post('/sim/orders', (req, res) => {
  const p = simP(req), shop = simShop(req, res);
  if (!shop) return;
  const c = byId(db.customers, p.customerId || db.customers[0]._id);
  if (!c) return fail(res, 1, 'no such customer');
  if (shop.vetStatus !== 3) return fail(res, 1, 'shop not approved yet (POST /sim/review)');
  if (shop.traffic && shop.traffic.status === 'off') return fail(res, 1, 'shop is closed');
  // items: "productId:num[:combIndex],..." or a JSON list of {productId, num, comb}
  const items = Array.isArray(p.items) ? p.items : String(p.items || '').split(',').filter(Boolean)
    .map(s => { const [productId, num, comb] = s.split(':'); return { productId, num, comb }; });
  if (!items.length) return fail(res, 1, 'need items=productId:num,...');
  const now = Date.now(), products = [];
  for (const it of items) {
    const pr = db.products.find(x => x.shopId === shop._id && String(x._id) === String(it.productId) && x.status === 'on');
    const num = +it.num || 1, hasComb = it.comb !== undefined && it.comb !== '';
    const comb = hasComb && pr ? pr.combProps[+it.comb] : undefined;
    if (!pr || (hasComb && (!comb || comb.status === 'off'))) return fail(res, 1, 'product ' + it.productId + ' not on sale');
    const act = db.activities.find(a => a.shopId === shop._id && isRebate(a) && running(a, now) && a.productIds.includes(pr._id));
    const price = round2(+(comb ? comb.price : pr.price) * (act ? act.rebate / 10 : 1));
    products.push({ productId: pr._id, name: pr.name, imgUrl: pr.imgUrls[0], num, price, combProp: comb });
  }
  const goods = round2(products.reduce((s, x) => s + x.price * x.num, 0));
  let deliPrice = 0;
  if (shop.delivery && shop.delivery.distBy === 1) {
    const band = shop.delivery.radiusPrices.find(r => r.radius >= c.distance);
    if (!band) return fail(res, 1, 'customer is outside the delivery range');
    deliPrice = band.price;
  }
  const promotions = [];
  for (const a of db.activities.filter(x => x.shopId === shop._id && !isRebate(x) && running(x, now))) {
    const best = a.rule.filter(r => r.man <= goods).sort((x, y) => y.man - x.man)[0];
    if (best && (!promotions[0] || best.song > promotions[0].price)) promotions[0] = { _id: 3, price: best.song, man: best.man };
  }
  const hm = /^(\d{1,2}):(\d{2})$/.exec(p.deliveryTime || '');
  const o = { _id: next(), shopId: shop._id, customerId: c._id, addr: c.addr, distance: c.distance, products, promotions,
    num: products.reduce((s, x) => s + x.num, 0), price: round2(goods + deliPrice), deliPrice, comments: p.comments || '',
    deliveryTime: hm ? hm[1] * 3600 + hm[2] * 60 : 0, remindCount: 0, createTime: now, status: [{ _id: 1, time: now }] };
  db.orders.push(o);
  notifyOrder(o, 4);
  ok(res, o);
});
function simOrderEvent(allowed, type, toStatus) {
  return (req, res) => {
    const o = byId(db.orders, req.params.id);
    if (!o) return fail(res, 11, 'no such order');
    if (!allowed.includes(orderStatus(o))) return fail(res, 1, 'order status is ' + orderStatus(o));
    if (toStatus) o.status.push({ _id: toStatus, time: Date.now() }); else o.remindCount++;
    notifyOrder(o, type);
    ok(res, o);
  };
}
app.post('/sim/orders/:id/urge', simOrderEvent([1, 2], 3));
app.post('/sim/orders/:id/cancel', simOrderEvent([1], 1, 4));
app.post('/sim/orders/:id/close', simOrderEvent([1, 2], 5, 6));

// Every reply is a 200 the app can read, errors included.
app.use((err, req, res, next) => { log('error', err.message); fail(res, 1, err.message); });

const server = http.createServer(app);
attachSocket(server);
server.listen(PORT, HOST, () => log(`stand-in backend on http://${HOST}:${PORT}`));
