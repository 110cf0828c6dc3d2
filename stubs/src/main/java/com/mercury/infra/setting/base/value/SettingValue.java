// Stand-in for the platform's setting value kind: a plain (non-secret) setting value.
package com.mercury.infra.setting.base.value;

public class SettingValue {
}
