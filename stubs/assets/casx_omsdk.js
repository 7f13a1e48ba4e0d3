// Stand-in for the IAB Open Measurement SDK's service script: a plain local replacement for the tests and the example, not the real SDK.
(function(){if(!window.omidBridge)window.omidBridge={version:'stand-in'};})();
